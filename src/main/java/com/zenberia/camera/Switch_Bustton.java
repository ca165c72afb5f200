/*
 * Implements a toggle switch view that slides a strip bitmap behind a fixed frame bitmap. The
 * horizontal offset mCur_pic selects which part of the strip shows: 0 means on, mMax_Cur means
 * off. A touch posts one of two runnables, which keep re-posting themselves on the handler, moving
 * the offset by mSpeed pixels each pass until an end is reached. Only then do they set NowState
 * and notify the listener. isChanging makes touches during a slide get ignored.
 */
package com.zenberia.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Switch_Bustton  extends View {
	
	private Bitmap mButton_Switch,mButton_Bk;
	
	private Paint mPaint;
	
	private int mWidth,mHeight;
	
	private onChanged change=null;
	
	private boolean isChanging=false;

	/**
	 * Pixels moved per handler pass, so a slide over 73 pixels takes 19 passes.
	 */
	private int mSpeed=4;

	// slides the switch image towards the "off" position step by step
	private Runnable mAddRun=new Runnable()
	{
		public void run() {
			
			isChanging=true;
			mCur_pic=mCur_pic+mSpeed;
			
			if(mCur_pic<mMax_Cur)
			{
				mHandler.postDelayed(mAddRun, 0);
			}
			else
			{
				isChanging=false;
				mCur_pic=mMax_Cur;
				NowState=false;
				if(change!=null)
				{
					change.changed(NowState);
				}
			}
			invalidate();
		
		}		
	};
	// slides the switch image towards the "on" position step by step
	private Runnable mDecRun=new Runnable()
	{

		public void run() {
			
			isChanging=true;
			mCur_pic=mCur_pic-mSpeed;
			
			if(mCur_pic>0)
			{
				mHandler.postDelayed(mDecRun, 0);
			}
			else
			{
				mCur_pic=0;
				isChanging=false;
				NowState=true;
				if(change!=null)
				{
					change.changed(NowState);
				}
			}
			invalidate();
		
		}
		
	};
	private Handler mHandler=new Handler();
	private int  mCur_pic=0;
	private int  mMax_Cur=0;
	private boolean NowState=false;
	public static interface onChanged
	{
		public void changed(boolean state);
	}
	public boolean isNowState() {
		return NowState;
	}
	/**
	 * Jumps straight to the end offset, with no animation and no listener call.
	 */
	public void setNowState(boolean nowState) {
		NowState = nowState;
		if(NowState)
		{
			mCur_pic=0;
		}
		else
		{
			mCur_pic=mMax_Cur;
		}
	}
	
	public Switch_Bustton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.Switch_Button);
		NowState=a.getBoolean(R.styleable.Switch_Button_is_turn_on, false);
		a.recycle();
		// Must run before the offset is set, because init computes mMax_Cur.
		init();
		if(NowState)
		{
			mCur_pic=0;
		}
		else
		{
			mCur_pic=mMax_Cur;
		}
		
	}
	
	public void setOnChanged(onChanged ch)
	{
		this.change=ch;
	}
	
	/**
	 * The slide direction is chosen from the current state, so it always heads to the opposite
	 * end.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if(isChanging)
		{
			return false;
		}
		else
		{
			if(NowState)
			{
				mHandler.postDelayed(mAddRun, 0);
			}
			else
			{
				mHandler.postDelayed(mDecRun, 0);
			}
			
			return super.onTouchEvent(event);
		}
	}
	
	private void init()
	{
		mButton_Switch=BitmapFactory.decodeResource(getResources(), R.drawable.swich_bg_android);
		mButton_Bk=BitmapFactory.decodeResource(getResources(), R.drawable.swich_k);
		mPaint=new Paint();
		mHeight=mButton_Bk.getHeight();
		mWidth=mButton_Bk.getWidth();
		// For example, a 120-pixel strip and a 60-pixel frame give an off offset of 120-60+13=73.
		mMax_Cur=mButton_Switch.getWidth()-mWidth+13;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size always comes from the frame bitmap, whatever the parent asks for.
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Copies a frame-wide slice of the strip starting at mCur_pic and draws it 3 pixels in
		// from the left edge.
		canvas.drawBitmap(mButton_Switch, new Rect(mCur_pic, 0, mWidth+mCur_pic, mHeight), new Rect(3, 0, mWidth+3, mHeight), mPaint);
		canvas.drawBitmap(mButton_Bk, 0, 0, mPaint);
		super.onDraw(canvas);
	}
	
	
	

}
