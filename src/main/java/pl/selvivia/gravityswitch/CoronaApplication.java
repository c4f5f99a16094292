/*
 * Hooks into the Corona runtime from Application.onCreate. Each time the runtime loads, the
 * handler registers three Lua functions and starts one promotion load on the Corona activity. The
 * _promotion field is shared by the load listener, which clears it on failure, the show function,
 * which shows and then clears it, and the availability check, which only reads it. The like
 * function opens a page through an app URL scheme and falls back to a web URL when that fails.
 */
package pl.selvivia.gravityswitch;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.veldanix.promotion.Promotion;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * On runtime load this registers the Lua library "selvivia" and starts a single promotion load. The
 * Lua functions read its result.
 */
public class CoronaApplication extends Application {
	/**
	 * Null before the runtime loads, after a failed load, and after the show function has run.
	 */
	Promotion _promotion;

    @Override
    public void onCreate() {
        // Only registers the listener; all setup waits for the runtime's onLoaded.
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
    }
    private class VeldanixFacebookLike implements NamedJavaFunction {

		@Override
		public String getName() {
			// Becomes a field of the "selvivia" table in Lua, so it is called as
			// selvivia.veldanixFacebookLike().
			return "veldanixFacebookLike";
		}

		@Override
            public int invoke(LuaState L) {
        		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        		// The intent is started from a Runnable posted to the activity's UI thread, and
        		// invoke returns without waiting for it.
        		activity.runOnUiThread (new Runnable() {
        		    public void run() {
        		    	// When no installed app handles the first URI, startActivity throws and
        		    	// the catch opens the web URL instead.
        		    	try {
        		    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
        		    		// Needed because the activity is started from the Application context,
        		    		// which has no task of its own.
        		    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		    		activity.getApplication().startActivity(intent);
        		    	} catch(Exception e) {
           		    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.social.example/gamespage")); 
           		    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);         		
           		    		activity.getApplication().startActivity(intent);
                        }
        	  }});
                // Zero means no values are returned to Lua.
                return 0;
            }
		
	}
	

    private class ShowVeldanixAds implements NamedJavaFunction {

		@Override
		public String getName() {
			// The name Lua sees, under the "selvivia" table.
			return "showKetchapAd";
		}

		@Override
            public int invoke(LuaState L) {
        		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        		activity.runOnUiThread (new Runnable() {
        		    public void run() {
        		    	// hasPromotion only checks that an app was chosen, but show itself does
        		    	// nothing until the image has loaded.
        		    	if(_promotion != null && _promotion.hasPromotion()) {
        		    		_promotion.show();
        		    	}
        		    	
        		    	// Cleared after any call, so each runtime load gives at most one ad.
        		    	// Afterwards isVeldanixAdAvailable returns false.
        		    	_promotion = null;
        		    	
        		    	
        		}});
                // Returns before the posted show has run.
                return 0;
            }
		
	}
	
    private class IsVeldanixAdAvailable implements NamedJavaFunction {

		@Override
		public String getName() {
			return "isVeldanixAdAvailable";
		}

		@Override
            public int invoke(LuaState L) {
        		// Runs on the calling thread and pushes exactly one boolean. It is false until the
        		// campaign has loaded with a matching app and its image is saved.
        		Promotion promotion = _promotion;
        		if(promotion != null && promotion.isLoaded()) {
        			L.pushBoolean(true);
        		} else {
        			L.pushBoolean(false);
        		}
                return 1;
            }
		
	}
    
    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
        /**
         * The library is registered before the load starts, so Lua can call the availability check
         * right away and get false until loading ends.
         */
        @Override
        public void onLoaded(CoronaRuntime runtime) {
            // Get the Lua state.
            LuaState L = runtime.getLuaState();

            // Define the Lua function library entry points.
            NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
            	new ShowVeldanixAds(),
            	new IsVeldanixAdAvailable(),
            	new VeldanixFacebookLike(),
            };

            // Define the name of the library.
            String libName = "selvivia";

            // Register the library. 
            L.register( libName, luaFunctions );

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

            _promotion = new Promotion(activity);
            _promotion.setListener(new Promotion.Listener()
            {
                @Override
                public void onPromotionLoaded(Promotion promotion)
                {
                    Log.d("Game", "onPromotionLoaded");
                }

                @Override
                public void onPromotionFailedToLoad(Promotion promotion, int error)
                {
                    Log.d("Game", "onPromotionFailedToLoad");
                    // Clearing here makes the availability check return false and makes the show
                    // function skip showing.
                    _promotion = null;
                }
            });
            // Asynchronous: onLoaded returns at once, and the result arrives later through the
            // listener above.
            _promotion.loadCampaign("https://campaigns.example/iphone/pushnotification/interstitiel_android.php?app=gravityswitch");
            
        }

        /**
         * The remaining lifecycle callbacks leave the promotion alone, so suspending or resuming
         * neither reloads nor clears it.
         */
        @Override
        public void onStarted(CoronaRuntime runtime) {
        }

        @Override
        public void onSuspended(CoronaRuntime runtime) {
        }

        @Override
        public void onResumed(CoronaRuntime runtime) {
        }

        @Override
        public void onExiting(CoronaRuntime runtime) {
        }
    }
}
