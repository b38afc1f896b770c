/*
 * Hosts a cocos2d-x native game (library "cocos2dcpp") and links it to Parse leaderboards, an
 * AdMob interstitial, analytics, URL opening and sharing. onCreate sets the static singleton,
 * allocates the leaderboard buffers, initialises Parse, starts two background leaderboard queries
 * whose results are pushed into native code, and loads the first ad. The static entry points reach
 * the activity through that singleton, so they depend on onCreate having run. Each closed ad
 * triggers loading the next one.
 */
package com.zenteza.bellsjump;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class BellsJumpX extends Cocos2dxActivity{
	public native String nativeGetAdmobID();
	public native void nativeSetListScore(long list[], int size);
	public native void nativeSetListHeight(long list[], int size);
	public native void nativeSetListName(String list[], int size);
    static{
        System.loadLibrary("cocos2dcpp");
    }
    
    /**
     * Set in onCreate; ShowAD and Share dereference it, so calling them before onCreate would
     * throw a NullPointerException.
     */
    static BellsJumpX me = null;
    
    public static BellsJumpX GetInstance(){
    	return me;
    }
    
    private long[] list_score;
    private long[] list_height;
    private String[] list_height_name;
    
    /**
     * Used both as the query limit and as the buffer length, so a full result set always fits in
     * the arrays.
     */
    public final static int PARSE_LIST_MAX = 502;
    
    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		me = this;
		list_score = new long[PARSE_LIST_MAX];
        list_height = new long[PARSE_LIST_MAX];
        list_height_name = new String[PARSE_LIST_MAX];
        Parse.initialize(new Parse.Configuration.Builder(this).applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY").server(getString(R.string.parse_server)).build());
		LoadParseData();
		PrepareAD();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        glSurfaceView.setKeepScreenOn(true);
		return glSurfaceView;
	}
	
	/**
	 * Runs two independent background queries whose callbacks may finish in either order. Each
	 * callback fills only its own arrays. On a query error nothing is sent to native code, and the
	 * native side keeps whatever it had.
	 */
	public void LoadParseData(){
		ParseQuery<ParseObject> query = ParseQuery.getQuery("RankListScore");
		query.orderByDescending("score");
		query.setLimit(BellsJumpX.PARSE_LIST_MAX);
		
		query.findInBackground(new FindCallback<ParseObject>() {
		    public void done(List<ParseObject> scoreList, ParseException e) {
		        if (e == null) {
		        	for(int i = 0 ; i < scoreList.size() && i < PARSE_LIST_MAX ; i ++){
		        		// Scores are stored as padded strings. Long.valueOf turns
		        		// "000000000001234" back into 1234, and throws on a non-numeric value.
		        		list_score[i] = Long.valueOf(scoreList.get(i).getString("score"));
		        	}
		        	// The size passed is the list size, which the query limit keeps at 502 or
		        	// less, so native code never reads past the filled entries.
		        	nativeSetListScore(list_score, scoreList.size());
		        }
		    }
		});
		
		query = ParseQuery.getQuery("RankListHeight");
		query.orderByDescending("height");
		query.setLimit(BellsJumpX.PARSE_LIST_MAX);
		
		query.findInBackground(new FindCallback<ParseObject>() {
		    public void done(List<ParseObject> heightList, ParseException e) {
		        if (e == null) {
		        	for(int i = 0 ; i < heightList.size() && i < PARSE_LIST_MAX ; i ++){
		        		ParseObject tmp_object = heightList.get(i);
		        		list_height[i] = Long.valueOf(tmp_object.getString("height"));
		        		list_height_name[i] = tmp_object.getString("name");
		        	}
		        	nativeSetListHeight(list_height, heightList.size());
		        	// Names are parallel to heights by index: entry i in one array belongs with
		        	// entry i in the other.
		        	nativeSetListName(list_height_name, heightList.size());
		        }
		    }
		});
	}
	
	// Values are stored as zero-padded strings so that descending string order matches numeric order.
	public static void CommitParseScoreRank(long score){
		// For example, 1234 becomes "000000000001234". Every non-negative value of up to 15 digits
		// has the same length, so string comparison orders them numerically.
		String tmp_score_str = String.format("%015d", score) ;
		Log.d("bells jump","CommitParseScoreRank  " + tmp_score_str);
		ParseObject scoreRank = new ParseObject("RankListScore");
		scoreRank.put("score", tmp_score_str);
		scoreRank.saveInBackground();
	}
	
	public static void CommitParseHeightRank(String name, long height){
		String tmp_height_str = String.format("%015d", height);
		Log.d("bells jump","CommitParseHeightRank   " + name + "  " + tmp_height_str);
		ParseObject heightRank = new ParseObject("RankListHeight");
		heightRank.put("name", name);
		heightRank.put("height", tmp_height_str);
		heightRank.saveInBackground();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private boolean isFirstTime = true;
	private static InterstitialAd interstitial;

	public void PrepareAD(){
		Log.d("bells jump","PrepareAd");
		// Each call replaces the shared interstitial with a fresh instance and starts a new load.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(nativeGetAdmobID());

		AdRequest adRequest = new AdRequest.Builder()
		.build();

		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener(){
	        public void onAdLoaded(){
	        	
	        }
	        
	        public void onAdClosed(){
	        	// Loads a replacement as soon as an ad is dismissed, so a shown ad is never
	        	// reused.
	        	PrepareAD();
	        }
	    });
	}

	public static void ShowAD(){
		// Posts the work to the UI thread, so callers on other threads can use this.
		BellsJumpX.GetInstance().runOnUiThread(new Runnable(){
			public void run(){
				Log.d("bells jump","ShowAd"); 
				// If the ad has not loaded yet, this call shows nothing and only starts another
				// load.
				if(!interstitial.isLoaded()){
					Log.d("bells jump","Ad is not ready"); 
					BellsJumpX.GetInstance().PrepareAD();
				}
				else{
					interstitial.show();
				}
			}
		});
	}


	public void OpenUrl(String url){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// Throws ActivityNotFoundException if no installed app handles the URL.
		startActivity(intent);
	}

	
	public void Share(final String title, final String subject, final String content, final String link){
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				shareIntent.putExtra(Intent.EXTRA_TEXT,    content+"\n"+link);
				
				shareIntent.putExtra("Kdescription",    content+" "+link);
				
				String file_path = "content://" + BellsJumpX.GetInstance().getApplicationInfo().packageName;
				file_path += "/files/BellsJumpShare.jpg";
				Log.d("Bells Jump", file_path);
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(file_path));
				
		        // NEW_TASK is set because the chooser is started from a background thread. The
		        // read grant lets the receiving app open the attached URI.
		        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        GetInstance().startActivity(Intent.createChooser(shareIntent, title));
			}
		});
		th.start();
	}
}
