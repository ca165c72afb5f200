/*
 * Nothing is handed back to the caller: both buttons end by finishing this activity, and any
 * update work is left to UpdateService, which is started with a bare Intent that carries no
 * extras.
 */
package com.zenberia.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The update prompt: OK starts UpdateService and closes the prompt, Cancel only closes it.
 */
public class UpdateActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		Button btOk = (Button)findViewById(R.id.umeng_update_id_ok);
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg) {
				// The service is started before finish, while this activity's context is still
				// live.
				startService(new Intent(UpdateActivity.this, UpdateService.class));
				UpdateActivity.this.finish();
			}
		});
		Button btCancel = (Button)findViewById(R.id.umeng_update_id_cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg) {
				UpdateActivity.this.finish();
			}
		});
	}
}
