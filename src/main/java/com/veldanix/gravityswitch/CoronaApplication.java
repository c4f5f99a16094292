package com.veldanix.gravityswitch;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.veldanix.promotion.Promotion;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class CoronaApplication extends Application {

	@Override
	public void onCreate() {
		// Registered before any runtime starts, so onLoaded runs for the first runtime and the Lua
		// library is available from launch.
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
	}

	Promotion _promotion;
	
	private class VeldanixFacebookLike implements NamedJavaFunction {

		@Override
		public String getName() {
			return "veldanixFacebookLike";
		}

		@Override
		public int invoke(LuaState luaState) {
			final CoronaActivity activity = CoronaEnvironment
					.getCoronaActivity();
			// The Lua call returns at once with no results; the intent is started later on the UI
			// thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("fb://page/000000000000000"));
						// Needed because the intent is started from the application context rather
						// than an activity.
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.getApplication().startActivity(myIntent);
					} catch (Exception e) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplestudio"));
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.getApplication().startActivity(myIntent);
					}
				}
			});
			return 0;
		}

	}
	
	private class ShowVeldanixAds implements NamedJavaFunction {

		@Override
		public String getName() {
			return "showKetchapAd";
		}

		@Override
		public int invoke(LuaState luaState) {
			final CoronaActivity activity = CoronaEnvironment
					.getCoronaActivity();
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (_promotion != null && _promotion.hasPromotion()) {
						_promotion.show();
					}
					
					// Cleared after every attempt, so a loaded promotion is shown at most once and
					// isVeldanixAdAvailable then reports false.
					_promotion = null;
				}
			});
			return 0;
		}

	}
	
	private class IsVeldanixAdAvailable implements NamedJavaFunction {

		@Override
		public String getName() {
			return "isVeldanixAdAvailable";
		}

		@Override
		public int invoke(LuaState luaState) {
			// Runs on the calling thread and pushes exactly one boolean, matching the return of 1.
			// False until the picked app's image is saved, as show() needs it.
			Promotion promotion = _promotion;
			if (promotion == null || !promotion.isLoaded()) {
				luaState.pushBoolean(false);
			} else {
				luaState.pushBoolean(true);
			}
			return 1;
		}

	}

	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

		@Override
		public void onLoaded(CoronaRuntime runtime) {
			LuaState luaState = runtime.getLuaState();
			NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
					new ShowVeldanixAds(), new IsVeldanixAdAvailable(), new VeldanixFacebookLike() };
			String libName = "selvivia"; // Specify a library name string here.
			// Lua reaches these under the "selvivia" library name, using each getName() value.
			luaState.register(libName, luaFunctions); // Register Plugin library.

			final CoronaActivity activity = CoronaEnvironment
					.getCoronaActivity();
			_promotion = new Promotion(activity);
			_promotion.setListener(new Promotion.Listener() {

				@Override
				public void onPromotionLoaded(Promotion promotion) {
					Log.d("Game", "onPromotionLoaded");
				}

				@Override
				public void onPromotionFailedToLoad(Promotion promotion,
						int errorCode) {
					Log.d("Game", "onPromotionFailedToLoad");
					
					// A failed load leaves the field null, so the Lua ad functions become no-ops.
					_promotion = null;
	
					// The activity of this load: once the game has closed there is no current one.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The event is built only inside executeUsing, where the runtime
							// supplies its own LuaState.
							CoronaRuntimeTask task = new CoronaRuntimeTask() {
								 
								@Override
								public void executeUsing(CoronaRuntime runtime) {
									LuaState L = runtime.getLuaState();
									// Runtime listeners in Lua receive an event table named
									// "veldanixAdFailedEvent".
									CoronaLua.newEvent(L,"veldanixAdFailedEvent");
									try {
										// Errors raised during dispatch are printed and swallowed
										// so they do not escape the task.
										CoronaLua.dispatchRuntimeEvent(L,0);
									} catch (Exception e){
										e.printStackTrace();
									}
								}
							};
							// Hand the task to the Lua runtime so the failure event reaches the game
							CoronaActivity current = CoronaEnvironment.getCoronaActivity();
							// With no current activity or dispatcher, the failure event is dropped
							// rather than queued.
							if (current != null && current.getRuntimeTaskDispatcher() != null) {
								current.getRuntimeTaskDispatcher().send(task);
							}
						}
					});
					

				}
			});
			_promotion.loadCampaign("http://promo.example/iphone/pushnotification/interstitiel_android.php?app=gravityswitch");

		}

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
