/*
 * Holds a row view and finds its icon and text views on first request, caching each one so later
 * calls skip findViewById.
 */
package com.zenberia.camera;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHoder {
    private View parentView;
    private ImageView mImage;
    private TextView mTextView;

    public ViewHoder(View view){//初始化
        parentView = view;
    }

    public ImageView get_img(){//得到ImageView
        if(mImage == null){
            mImage = (ImageView)parentView.findViewById(R.id.icon);
        }

        return mImage;
    }

    public TextView get_tx(){//得到TextView
        if(mTextView == null){
            mTextView = (TextView) parentView.findViewById(R.id.text);
        }

        return mTextView;
    }
}
