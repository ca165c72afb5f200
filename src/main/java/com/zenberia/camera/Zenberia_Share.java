/*
 * An Activity that offers to share a saved image with a fixed set of social apps. onCreate wires
 * the two title buttons, installs Share_List_Adapter and reads the file name from the launching
 * intent. The adapter keeps only the image ACTION_SEND handlers listed in mSharePackages. Tapping
 * a row logs an analytics event, then starts ACTION_SEND aimed at that app's package with the file
 * URI and a text from resources.
 */
package com.zenberia.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Zenberia_Share extends Activity{
	private ListView mListView;
	private TextView mShareText;
	private TextView mSaveMsg;
	/**
	 * Path of the saved image, taken from the "filename" extra in onCreate; the empty string is
	 * treated as a failed save.
	 */
	private String mFileName = "";
	/**
	 * Comma-joined package list; the adapter tests membership with String.contains, so it is a
	 * substring test on this whole string rather than an exact match per entry.
	 */
	private  String mSharePackages = "com.sina.weibo,com.renren.mobile.android,com.tencent.mm,com.qzone," +
			                   "com.huaban.android,com.kaixin001.activity,com.tencent.WBlog";
	@Override
	protected void onPause() {
		// Umeng's pause and resume calls are kept as a pair, marking the end and start of each
		// visit to this screen.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	 @Override  
	  protected void onCreate(Bundle savedInstanceState){
	  	  super.onCreate(savedInstanceState);
		  setContentView(R.layout.share);
		  mListView = (ListView)findViewById(R.id.share_list);
		  mShareText = (TextView)findViewById(R.id.share_text);
		  ImageButton my_btn = (ImageButton)findViewById(R.id.title_back);
		  my_btn.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				  // Back finishes without setting a result, so the caller receives
				  // Activity.RESULT_CANCELED by default.
				  Zenberia_Share.this.finish();
			 }
		 });
		  my_btn  = (ImageButton)findViewById(R.id.title_camera);
		  my_btn.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				  // RESULT_OK lets the starting activity tell the camera button apart from the
				  // back button.
				  Zenberia_Share.this.setResult(Activity.RESULT_OK);
				  Zenberia_Share.this.finish();
			 }
		 });
	    // The adapter constructor may hide mListView and mShareText, so both must be looked up
	    // before this line.
	    mListView.setAdapter(new Share_List_Adapter(this));
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			  @Override
			  public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				  Share_List_Adapter share = (Share_List_Adapter)parent.getAdapter();
				  Share_List_Adapter.Appinfo app = (Share_List_Adapter.Appinfo) share.getItem(position);
				  // mFileName is read at click time, so the value assigned later in onCreate is
				  // the one used.
				  File file = new File(mFileName);
				  Intent shareintent=new Intent(android.content.Intent.ACTION_SEND);
					   
				  // Each known package maps to a label for the "cshare" event; a package matching
				  // none of them is still shared but logs nothing.
				  if(app.mPackageName.equals("com.sina.weibo")){
					  MobclickAgent.onEvent(Zenberia_Share.this, "cshare", "新浪微博");
				  }else if(app.mPackageName.equals("com.renren.mobile.android")){
					  MobclickAgent.onEvent(Zenberia_Share.this, "cshare", "人人"); 
				  }else if(app.mPackageName.equals("com.tencent.mm")){
					  MobclickAgent.onEvent(Zenberia_Share.this, "cshare", "微信");
				  }else if(app.mPackageName.equals("com.qzone")){	
					  MobclickAgent.onEvent(Zenberia_Share.this, "cshare", "qq空间");
				  }else if(app.mPackageName.equals("com.huaban.android")){
					  MobclickAgent.onEvent(Zenberia_Share.this, "cshare", "花瓣");
				  }else if(app.mPackageName.equals("com.kaixin001.activity")){	
					  MobclickAgent.onEvent(Zenberia_Share.this, "cshare", "开心网");
				  }else if(app.mPackageName.equals("com.tencent.WBlog")){	
					  MobclickAgent.onEvent(Zenberia_Share.this, "cshare", "腾讯微博");
				  }
				  shareintent.setPackage(app.mPackageName);
				  shareintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));  
				  String str=getResources().getString(R.string.fenxianghua);
				  shareintent.putExtra(Intent.EXTRA_TEXT,str);
				  shareintent.setType("image/*");
				  startActivity(shareintent);
			 }
		 });	
		  mFileName = getIntent().getStringExtra("filename");
		  mSaveMsg = (TextView)findViewById(R.id.save_msg);
		  
		  // An empty name replaces the save message with a failure text and removes its compound
		  // drawables.
		  if(mFileName.equals("")){
			  mSaveMsg.setText("保存失败");
			  mSaveMsg.setCompoundDrawables(null,null,null,null);
		  }
	} 
	/**
	 * Lists only the installed apps that answer ACTION_SEND and whose package appears in mSharePackages,
	 * each with a reformatted icon.
	 */
	private class Share_List_Adapter extends BaseAdapter{
		   private Context mContext;
		   private List<Appinfo>  mApps = new ArrayList<Appinfo>();
		   public List<ResolveInfo> getShareApps(Context context) {  
			    Intent intent = new Intent(Intent.ACTION_SEND, null);    
			    intent.addCategory(Intent.CATEGORY_DEFAULT);  
			    intent.setType("image/*");  
			    PackageManager pManager = context.getPackageManager();
			    // Returns every activity that accepts an image ACTION_SEND, the kind that a click
			    // sends; the filtering is done by the caller.
			    return  pManager.queryIntentActivities(intent,0); 
		   }  
		   
		   
		   public Share_List_Adapter(Context context){
			   mContext = context;
			   PackageManager pm = Zenberia_Share.this.getPackageManager();
			   List<ResolveInfo> mapps = getShareApps(context);
			   for(ResolveInfo  resolveinfo : mapps){
				   if(mSharePackages.contains(resolveinfo.activityInfo.packageName)){
				       Appinfo app = new Appinfo();
				       app.mPackageName = resolveinfo.activityInfo.packageName;
				       app.mClassName = resolveinfo.activityInfo.name;
					   app.mAppName = resolveinfo.loadLabel(pm).toString();
					   // The icon may be any drawable (bitmap, adaptive, vector): it is drawn into a
					   // bitmap of its own size.
					   Drawable d = resolveinfo.loadIcon(pm);
					   Bitmap icon = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					   d.setBounds(0, 0, icon.getWidth(), icon.getHeight());
					   d.draw(new Canvas(icon));
					   // The drawn bitmap is replaced by Until.Format_Bitmap_Icon's result, which
					   // is what the row shows.
					   icon = Until.Format_Bitmap_Icon(icon); 
					   app.mIcon = new BitmapDrawable(icon);
					   mApps.add(app);
				   }
			   }
			   // With no match, the list and its heading are hidden, leaving only the save message
			   // and the title buttons.
			   if(mApps.size()==0){
				   mListView.setVisibility(View.GONE);
				   mShareText.setVisibility(View.GONE);
			   }
		   } 
		   @Override
			public int getCount() {
				return mApps.size();
			}
			@Override
			public Object getItem(int position) {
				return mApps.get(position);
			}
			@Override
			public long getItemId(int position) {
				// Every row reports id 0; the click handler uses position, not id.
				return 0;
			}
			@Override
			public View getView(int position, View convertview, ViewGroup parent) {
				// Inflates list_item only for a new row and caches its ViewHoder in the tag;
				// recycled rows reuse it. Any exception is swallowed and the view is returned as
				// it stands.
				try {
					ViewHoder holder = null;
					if (convertview == null) {
						convertview = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
						 holder = new ViewHoder(convertview);
						try {
							convertview.setTag(holder);
						} catch (Exception e) {
							// If the tag cannot be set, the fresh row is returned without icon or
							// name.
							return convertview;
						}
					} else {
						holder = (ViewHoder) convertview.getTag();
					}
					holder.get_img().setImageDrawable(mApps.get(position).mIcon);
				    holder.get_tx().setText(mApps.get(position).mAppName);
				} catch (Exception e) {
				}

				return convertview;
			}
		   
		   /**
		    * One row's data: the click uses mPackageName, and the row shows mIcon and mAppName.
		    */
		   public class Appinfo{
			   public String mAppName;
			   public String mPackageName;
			   public String mClassName;
			   public Drawable mIcon;
		   }		   
	}
}
