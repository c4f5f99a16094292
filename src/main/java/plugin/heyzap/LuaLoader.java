/*
 * Connects a Corona Lua app to the Heyzap ad SDK on Android. When Lua calls require(), invoke
 * registers seven Lua functions, and each one forwards to an instance method in this class. init
 * has to run first: it stores a Lua listener reference, starts the SDK with the API key and
 * attaches status listeners for video, interstitial and incentivized ads. Each of those listeners
 * routes its SDK callbacks through dispatchEvent, which moves to the UI thread and then sends a
 * task through the static dispatcher, so the "adsRequest" event is built inside the Lua runtime.
 * The runtime life-cycle methods keep the static dispatcher and listener reference in step with
 * the runtime, while the banner view and its loaded flag are held per instance.
 */
package plugin.heyzap;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.heyzap.internal.Logger;
import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.VideoAd;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Acts both as the loader that require() calls (JavaFunction) and as a runtime listener. The
 * dispatcher and the Lua listener are static, so every instance shares them.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

	private static final String TAG = "HeyZapPlugin";

	/**
	 * Created in onLoaded only when none exists yet, replaced on every onStarted and cleared in
	 * onExiting. The banner-loaded path checks it for null before sending.
	 */
	protected static CoronaRuntimeTaskDispatcher fDispatcher;
	/**
	 * Registry reference to the function passed to init. While it equals CoronaLua.REFNIL,
	 * dispatchEvent schedules no ad events at all.
	 */
	protected static int fListener;

	/**
	 * These values become the "response" field of each adsRequest event sent to the Lua listener.
	 */
	private static String ON_AD_SHOW_EVENT = "ON_AD_SHOW";
	private static String ON_AD_CLICK_EVENT = "ON_AD_CLICK";
	private static String ON_AD_HIDE_EVENT = "ON_AD_HIDE";
	private static String ON_AD_FETCHED_EVENT = "ON_AD_FETCH";
	private static String ON_AD_FETCH_FAILED_EVENT = "ON_AD_FETCH_FAILED";
	private static String ON_AD_FAILED_SHOW = "ON_AD_FAILED_SHOW";
	private static String ON_INCENTIVIZED_AD_COMPLETE = "ON_INCENTIVIZED_AD_COMPLETE";
	private static String ON_INCENTIVIZED_AD_INCOMPLETE = "ON_INCENTIVIZED_AD_INCOMPLETE";
	private static String ON_AUDIO_STARTED = "ON_AUDIO_STARTED";
	private static String ON_AUDIO_FINISHED = "ON_AUDIO_FINISHED";
	
	/**
	 * Matched with equals, case-sensitively, against the Lua ad-type argument in show, fetch and
	 * isAvailable, and sent back as the adType event field. Any other string makes those calls
	 * fail.
	 */
	private static String TYPE_INTERSTITIAL = "interstitial";
	private static String TYPE_INCENTIVIZED = "incentivized";
	private static String TYPE_VIDEO = "video";

	/**
	 * Registers this plugin as a runtime listener, so the runtime's start gives it the dispatcher that
	 * sends events to Lua, and its exit drops the Lua listener.
	 */
	public LuaLoader() {
		CoronaEnvironment.addRuntimeListener(this);
	}

	/**
	 * Runs on every require(), so events stay off until init stores a listener function again.
	 */
	protected void initialize() {
		fListener = CoronaLua.REFNIL;		
	}

	@Override
	public int invoke(LuaState L) {
		initialize();

		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new Init(),
			new Show(),
			new ShowBanner(),
			new HideBanner(),
			new Fetch(),
			new IsAvailable(),
			new ShowConsole()
		};
		// The loader receives the library name as its first Lua argument, and register builds a
		// table under that name that holds the seven functions.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);

		// Returning 1 indicates that the Lua require() function will return the above Lua library.			
		return 1;
	}
	
	@Override
	public void onLoaded(CoronaRuntime runtime) {
		// Keeps the dispatcher that already exists, whereas onStarted below always swaps in one
		// built from the newest runtime.
		if ( fDispatcher == null ) {
			// Fetch this app's CoronaRuntimeTaskDispatcher object to be used to send events to the Lua listener.
			fDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
		}
	}
	
	@Override
	public void onStarted(CoronaRuntime runtime) {
		// Extract a new fDispatcher from the latest runtime.
		fDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
	}
	

	@Override
	public void onSuspended(CoronaRuntime runtime) {
		// This method is triggered when the system is about to suspend the app into the background.
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
		// This method is triggered when the system is about to return the app from the background.
	}

	@Override
	public void onExiting(CoronaRuntime runtime) {
		// This method is called when the Corona runtime is about to terminate its resources.
		
		// Fetch the Lua state from the runtime.
		LuaState L = runtime.getLuaState();

		// Remove the Lua listener reference.
		CoronaLua.deleteRef( L, fListener );
		// With REFNIL, dispatchEvent stops scheduling events after exit. The dispatcher is built
		// again by onLoaded or onStarted when a new runtime comes up.
		fListener = CoronaLua.REFNIL;
		
		// Flush the CoronaRuntimeTaskDispatcher reference.
		fDispatcher = null;
	}
	
	/**
	 * Expects init(apiKey, listener) with exactly two arguments. It returns no value for a wrong
	 * call, a non-string key or a missing activity; true once the SDK is started and the listeners
	 * are attached; and false if anything threw. The listener is stored before the key is checked,
	 * so init(5, fn) still replaces the listener yet returns nothing.
	 */
	public int init(LuaState L) {
		boolean success = false;
		try
		{
			int index = L.getTop();

			// Check if function was called correctly.
			if ( index != 2 || ! L.isFunction( index ) ) {
				return 0;
			}

			// Set listener for events, in place of the one that an earlier init kept.
			CoronaLua.deleteRef( L, fListener );
			// The listener sits at the top, index 2. After it is referenced and popped, index
			// becomes 1, which is where the API key is read.
			fListener = CoronaLua.newRef( L, index );
			L.pop( 1 );
			index = index - 1;
			
			// Get API key. 
			if ( ! L.isString( index ) ) {
				return 0;
			}
			String key = L.toString( index );
			L.pop( 1 );

			//Initialize Heyzap
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if ( activity == null ) {
				return 0;
			}
			HeyzapAds.framework = "corona";
			HeyzapAds.start( key, activity, 0 );
			// Status listeners are attached only here, so ad callbacks reach dispatchEvent only
			// after a successful init. Incentivized ads also get a second listener for reward
			// results.
			VideoAd.setOnStatusListener( videoAdStatusListener );
			IncentivizedAd.setOnStatusListener( incentivizedStatusListener );
			IncentivizedAd.setOnIncentiveResultListener( incentiveResultListener );
			InterstitialAd.setOnStatusListener( interstitialAdStatusListener );

			success = true;
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}

		L.pushBoolean( success );
			
		return 1;
	}

	/**
	 * Expects show(adType[, tag]). Unlike init, every early exit pushes false, so Lua always gets
	 * exactly one boolean. Arguments are read from the top down: for show("video", "menu") the tag
	 * at index 2 is popped first, then "video" at index 1 picks VideoAd.display(activity, "menu").
	 * show("banner") returns false. True only means the display call returned normally; the real
	 * result comes later through the status listeners.
	 */
	public int show(LuaState L) {
		boolean success = false;
		String tag = null;
		try
		{
			int index = L.getTop();

			// Check if function was called correctly.
			if ( index != 1 && index != 2 ) {
				L.pushBoolean( success );
				return 1;
			}

			// Get tag. 
			if ( index == 2 ) {
				if ( ! L.isString( index ) ) {
					L.pushBoolean( success );
					return 1;
				}
				tag = L.toString( index );
				L.pop( 1 );
				index = index - 1;
			}

			// Get ad type. 
			if ( ! L.isString( index ) ) {
				L.pushBoolean( success );
				return 1;
			}
			String adType = L.toString( index );
			L.pop( 1 );

			//Show ad
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if ( activity == null ) {
				L.pushBoolean( success );
				return 1;
			}

			if ( adType.equals( TYPE_INCENTIVIZED ) ) {
				if ( tag != null ) {
					IncentivizedAd.display( activity, tag );
				} else {
					IncentivizedAd.display( activity );
				}
			} else if ( adType.equals( TYPE_INTERSTITIAL ) ) {
				if ( tag != null ) {
					InterstitialAd.display( activity, tag );
				} else {
					InterstitialAd.display( activity );
				}
			} else if ( adType.equals( TYPE_VIDEO ) ) {
				if ( tag != null ) {
					VideoAd.display( activity, tag );
				} else {
					VideoAd.display( activity );
				}
			} else {
				L.pushBoolean( success );
				return 1;
			}
			
			success = true;
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}

		L.pushBoolean( success );
			
		return 1;
	}

	/**
	 * Set to true by the banner's onAdLoaded callback and cleared by hideBanner. If it is false
	 * while a view exists, showBanner treats that view as stale and rebuilds it.
	 */
	protected boolean bannerAdLoaded = false;

	/**
	 * At most one banner per instance. It is constructed on the calling thread, but configured,
	 * attached and loaded inside the UI-thread runnable.
	 */
	private BannerAdView bannerAdView;

	/**
	 * Reads no arguments and returns no values. A loaded banner is left as it is, while an
	 * existing banner that has not loaded yet is destroyed and replaced. Calling showBanner twice
	 * before the first load finishes therefore destroys the first view, and the first runnable
	 * then exits at its identity check.
	 */
	public int showBanner(LuaState L) {
		Log.d("HeyZap", "show banner");
		if ( bannerAdLoaded == false && bannerAdView != null ){
			bannerAdView.destroy();
			bannerAdView = null;
			Log.d("HeyZap", "not loaded banner removed");
		}		
		if ( bannerAdView != null ) Log.d("HeyZap", "Banner already exists");
		else {
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if ( activity != null ) {
				Log.d("HeyZap", "got activity");
				bannerAdView = new BannerAdView(activity);
				// A final copy is captured so the runnable can tell whether the field still holds
				// this same view when it finally runs.
				final BannerAdView view = bannerAdView;
				Log.d("HeyZap", "banner created");
				activity.runOnUiThread(new Runnable() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void run() {
						// A later showBanner or hideBanner may have dropped this view before it ran.
						if ( view != bannerAdView ) return;
						// Both the AdMob and the generic banner sizes are set to SMART_BANNER
						// before the listener is attached and load() is called.
						HeyzapAds.BannerOptions bannerOptions = bannerAdView.getBannerOptions();
				        bannerOptions.setAdmobBannerSize(HeyzapAds.CreativeSize.SMART_BANNER);
				        bannerOptions.setGenericBannerSize(HeyzapAds.CreativeSize.SMART_BANNER);
				        bannerAdView.setBannerListener(new HeyzapAds.BannerListener() {

							@Override
							public void onAdClicked(BannerAdView b) {
								Log.d("HeyZap", "BANNER CLICKED");									
							}

							@Override
							public void onAdLoaded(BannerAdView b) {
								Log.d("HeyZap", "BANNER LOADED");
								// Setting this flag stops the next showBanner call from discarding
								// this view as stale.
								bannerAdLoaded = true;
								CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
								// Sent as a global runtime event named "heyzapBannerLoaded", not
								// through the init listener, so it does not depend on init having
								// stored a function.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CoronaRuntimeTask task = new CoronaRuntimeTask() {
							                @Override
							                public void executeUsing(CoronaRuntime runtime) {
												LuaState L = runtime.getLuaState();
												CoronaLua.newEvent( L, "heyzapBannerLoaded" );
												
												try {
													CoronaLua.dispatchRuntimeEvent( L, 0 );
												} catch( Exception ex ) {
													ex.printStackTrace();
												}
							                }
							            };
										// Covers the window after onExiting has cleared the
										// dispatcher, when the load callback arrives with no
										// runtime to receive it.
										if ( fDispatcher != null ) {
											fDispatcher.send(task);
										}
									}
								});
							}

							@Override
							public void onAdError(BannerAdView b, HeyzapAds.BannerError bannerError) {
								// Errors are only logged and never reach Lua. bannerAdLoaded stays
								// false, so the next showBanner replaces this view.
								Log.d("HeyZap", "BANNER ERROR "+bannerError.getErrorMessage()+" "+bannerError.getErrorCode().toString());								
							}
				        });
						
						CoronaEnvironment.getCoronaActivity().getOverlayView().addView( bannerAdView );
						// The params are set after the view is added to the activity's overlay
						// view: full width, content height, pinned to the bottom edge.
						bannerAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
				        Log.d("HeyZap", "options set");
				        bannerAdView.load();
				        Log.d("HeyZap", "load ad");
					}
				});
			}
		}
		return 0;
	}

	/**
	 * Reads no arguments and returns nothing. When there is no banner it only clears the loaded
	 * flag, so the next showBanner always builds a fresh view.
	 */
	public int hideBanner(LuaState L) {
		Log.d("HeyZap", "hide banner");
		if ( bannerAdView != null ) {
			bannerAdView.destroy();
			bannerAdView = null;
			Log.d("HeyZap", "banner removed");
		}	
		bannerAdLoaded = false;
		return 0;
	}

	/**
	 * Expects isAvailable(adType[, tag]). Unlike show and fetch, every failure returns no value,
	 * so Lua sees nil: bad arguments, an unknown type, a missing activity or an exception.
	 * Otherwise it pushes the SDK's answer; for example, isAvailable("interstitial") pushes
	 * InterstitialAd.isAvailable().
	 */
	public int isAvailable(LuaState L) {
		boolean avail = false;

		String tag = null;
		try
		{
			int index = L.getTop();

			// Check if function was called correctly.
			if ( index != 1 && index != 2 ) {
				return 0;
			}

			// Get tag. 
			if ( index == 2 ) {
				if ( ! L.isString( index ) ) {
					return 0;
				}
				tag = L.toString( index );
				L.pop( 1 );
				index = index - 1;
			}

			// Get ad type. 
			if ( ! L.isString( index ) ) {
				return 0;
			}
			String adType = L.toString( index );
			L.pop( 1 );

			// Check availability
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			// The availability calls never use the activity, yet a missing activity still yields
			// no value.
			if ( activity == null ) {
				return 0;
			}

			if ( adType.equals( TYPE_INCENTIVIZED ) ) {
				if ( tag != null ) {
					avail = IncentivizedAd.isAvailable( tag );
				} else {
					avail = IncentivizedAd.isAvailable();
				}
			} else if ( adType.equals( TYPE_INTERSTITIAL ) ) {
				if ( tag != null ) {
					avail = InterstitialAd.isAvailable( tag );
				} else {
					avail = InterstitialAd.isAvailable();
				}
			} else if ( adType.equals( TYPE_VIDEO ) ) {
				if ( tag != null ) {
					avail = VideoAd.isAvailable( tag );
				} else {
					avail = VideoAd.isAvailable();
				}
			} else {
				return 0;
			}
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			return 0;
		}

		L.pushBoolean( avail );
			
		return 1;
	}

	/**
	 * Expects fetch(adType[, tag]). Bad arguments, an unknown type or a missing activity return no
	 * value; a known type pushes true once the fetch is requested, and false only if an exception
	 * was thrown. The fetch result arrives later as an ON_AD_FETCH or ON_AD_FETCH_FAILED event.
	 */
	public int fetch(LuaState L) {
		boolean success = false;
		String tag = null;
		try
		{
			int index = L.getTop();

			// Check if function was called correctly.
			if ( index != 1 && index != 2 ) {
				return 0;
			}

			// Get tag. 
			if ( index == 2 ) {
				if ( ! L.isString( index ) ) {
					return 0;
				}
				tag = L.toString( index );
				L.pop( 1 );
				index = index - 1;
			}

			// Get ad type. 
			if ( ! L.isString( index ) ) {
				return 0;
			}
			String adType = L.toString( index );
			L.pop( 1 );

			// Fetch ad
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if ( activity == null ) {
				return 0;
			}

			if ( adType.equals( TYPE_INCENTIVIZED ) ) {
				if ( tag != null ) {
					IncentivizedAd.fetch( tag );
				} else {
					IncentivizedAd.fetch();
				}
			} else if ( adType.equals( TYPE_INTERSTITIAL ) ) {
				if ( tag != null ) {
					InterstitialAd.fetch( tag );
				} else {
					InterstitialAd.fetch();
				}
			} else if ( adType.equals( TYPE_VIDEO ) ) {
				if ( tag != null ) {
					VideoAd.fetch( tag );
				} else {
					VideoAd.fetch();
				}
			} else {
				return 0;
			}
			
			success = true;
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}

		L.pushBoolean( success );
			
		return 1;
	}

	/**
	 * Reads no Lua arguments. If no activity exists it returns without opening anything.
	 */
	public int showConsole(LuaState L) {

		// Open the test console
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if ( activity == null ) {
			return 0;
		}

		// Opens the Heyzap test activity. It returns no value.
		HeyzapAds.startTestActivity( activity );

		return 0;
	}

	/**
	 * Turns each video callback into one event name. A null tag becomes "" so the tag field is
	 * always a string, and only the two failure callbacks set isError to true. The audio callbacks
	 * carry no tag and send "".
	 */
	HeyzapAds.OnStatusListener videoAdStatusListener = new HeyzapAds.OnStatusListener() {
		@Override
		public void onShow(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_VIDEO, ON_AD_SHOW_EVENT, tag, false );
		}
		@Override
		public void onClick(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_VIDEO, ON_AD_CLICK_EVENT, tag, false );
		}
		@Override
		public void onHide(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_VIDEO, ON_AD_HIDE_EVENT, tag, false );
		}

		@Override
		public void onFailedToShow(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_VIDEO, ON_AD_FAILED_SHOW, tag, true );
		}

		@Override
		public void onAvailable(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_VIDEO, ON_AD_FETCHED_EVENT, tag, false );
		}

		@Override
		public void onFailedToFetch(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_VIDEO, ON_AD_FETCH_FAILED_EVENT, tag, true );
		}

		@Override
		public void onAudioStarted() {
			dispatchEvent( TYPE_VIDEO, ON_AUDIO_STARTED, "", false );
		}

		@Override
		public void onAudioFinished() {
			dispatchEvent( TYPE_VIDEO, ON_AUDIO_FINISHED, "", false );
		}

	};

	/**
	 * Same mapping as the video listener, but it reports adType "interstitial".
	 */
	HeyzapAds.OnStatusListener interstitialAdStatusListener = new HeyzapAds.OnStatusListener() {
		@Override
		public void onShow(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_INTERSTITIAL, ON_AD_SHOW_EVENT, tag, false );
		}
		@Override
		public void onClick(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_INTERSTITIAL, ON_AD_CLICK_EVENT, tag, false );
		}
		@Override
		public void onHide(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_INTERSTITIAL, ON_AD_HIDE_EVENT, tag, false );
		}

		@Override
		public void onFailedToShow(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_INTERSTITIAL, ON_AD_FAILED_SHOW, tag, true );
		}

		@Override
		public void onAvailable(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_INTERSTITIAL, ON_AD_FETCHED_EVENT, tag, false );
		}

		@Override
		public void onFailedToFetch(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_INTERSTITIAL, ON_AD_FETCH_FAILED_EVENT, tag, true );
		}

		@Override
		public void onAudioStarted() {
			dispatchEvent( TYPE_INTERSTITIAL, ON_AUDIO_STARTED, "", false );
		}

		@Override
		public void onAudioFinished() {
			dispatchEvent( TYPE_INTERSTITIAL, ON_AUDIO_FINISHED, "", false );
		}

	};

	/**
	 * Same mapping as the video listener, but it reports adType "incentivized". Reward results
	 * come from the separate incentive listener below.
	 */
	HeyzapAds.OnStatusListener incentivizedStatusListener = new HeyzapAds.OnStatusListener() {
		@Override
		public void onShow(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_INCENTIVIZED, ON_AD_SHOW_EVENT, tag, false );
		}
		@Override
		public void onClick(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_INCENTIVIZED, ON_AD_CLICK_EVENT, tag, false );
		}
		@Override
		public void onHide(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_INCENTIVIZED, ON_AD_HIDE_EVENT, tag, false );
		}

		@Override
		public void onFailedToShow(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_INCENTIVIZED, ON_AD_FAILED_SHOW, tag, true );
		}

		@Override
		public void onAvailable(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_INCENTIVIZED, ON_AD_FETCHED_EVENT, tag, false );
		}

		@Override
		public void onFailedToFetch(String tag) {
			if ( tag == null ) {
				tag = "";
			}
			dispatchEvent( TYPE_INCENTIVIZED, ON_AD_FETCH_FAILED_EVENT, tag, true );
		}

		@Override
		public void onAudioStarted() {
			dispatchEvent( TYPE_INCENTIVIZED, ON_AUDIO_STARTED, "", false );
		}

		@Override
		public void onAudioFinished() {
			dispatchEvent( TYPE_INCENTIVIZED, ON_AUDIO_FINISHED, "", false );
		}

	};

	/**
	 * Only an incomplete reward is flagged isError=true. The tag is passed through without the
	 * null-to-"" step used by the status listeners.
	 */
	HeyzapAds.OnIncentiveResultListener incentiveResultListener = new HeyzapAds.OnIncentiveResultListener(){
		@Override
		public void onComplete(String tag) {
			dispatchEvent( TYPE_INCENTIVIZED, ON_INCENTIVIZED_AD_COMPLETE, tag, false );
		}
		@Override
		public void onIncomplete(String tag) {
			dispatchEvent( TYPE_INCENTIVIZED, ON_INCENTIVIZED_AD_INCOMPLETE, tag, true );
		}
	};

	/**
	 * Builds an "adsRequest" event for the listener stored by init. It runs in two hops:
	 * runOnUiThread first, then the dispatcher queues a task that runs where the Lua state may be
	 * used. For example, an interstitial shown with tag "level" arrives as {provider="heyzap",
	 * response="ON_AD_SHOW", isError=false, tag="level", adType="interstitial"}.
	 */
	public void dispatchEvent( final String adType, final String eventName, final String tagName, final Boolean isError ) {

		// The listener is checked when the SDK callback fires. The task reads fListener again
		// later, when it actually runs.
		if (fListener != CoronaLua.REFNIL) {	
			// Get Corona activity
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CoronaRuntimeTask task = new CoronaRuntimeTask() {
						@Override
						public void executeUsing(CoronaRuntime runtime) {
							LuaState L = runtime.getLuaState();
							CoronaLua.newEvent( L, "adsRequest" );

							// top is the index of the event table that newEvent just pushed. Each
							// push and setField pair writes one field and pops the value, so the
							// table stays at top for every field.
							int top = L.getTop();
							L.pushString( "heyzap" );
							L.setField( top, "provider" );
							L.pushString( eventName );
							L.setField( top, "response" );
							L.pushBoolean( isError );
							L.setField( top, "isError" );
							L.pushString( tagName );
							L.setField( top, "tag" );
							L.pushString( adType );
							L.setField( top, "adType" );

							try {
								// Calls the stored Lua function with the event table and expects 0
								// results back. Errors are logged and do not propagate to the SDK
								// callback.
								CoronaLua.dispatchEvent( L, fListener, 0 );
							} catch (Exception ex) {
								Logger.log("Error sending event.");
								ex.printStackTrace();
							}
						}
					};
					fDispatcher.send(task);			
				}
			});
		}
	}

	/**
	 * Each nested class supplies the Lua name used by register and forwards to the matching
	 * instance method, so all of them share this instance's banner state.
	 */
	private class Init implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}
		@Override
		public int invoke(LuaState L) {
			return init(L);
		}
	}

	private class Show implements NamedJavaFunction {
		@Override
		public String getName() {
			return "show";
		}
		@Override
		public int invoke(LuaState L) {
			return show(L);
		}
	}

	private class ShowBanner implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showBanner";
		}
		@Override
		public int invoke(LuaState L) {
			return showBanner(L);
		}
	}

	private class HideBanner implements NamedJavaFunction {
		@Override
		public String getName() {
			return "hideBanner";
		}
		@Override
		public int invoke(LuaState L) {
			return hideBanner(L);
		}
	}

	private class Fetch implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fetch";
		}
		@Override
		public int invoke(LuaState L) {
			return fetch(L);
		}
	}

	private class IsAvailable implements NamedJavaFunction {
		@Override
		public String getName() {
			return "isAvailable";
		}
		@Override
		public int invoke(LuaState L) {
			return isAvailable(L);
		}
	}

	private class ShowConsole implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showConsole";
		}
		@Override
		public int invoke(LuaState L) {
			return showConsole(L);
		}
	}
}
