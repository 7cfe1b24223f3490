/*
 * Base for interstitial-ad helpers that run a caller's action around an ad: show stores the
 * action, and the subclass's interstitial state decides whether it runs before the ad, at once, or
 * only from the close or skip callbacks. A pending action runs at most once and is then dropped,
 * and AdLoader is told the interstitial has finished. Static fields let the nested receiver
 * capture the audio item carried by a paused playback message while awaitingAudioItem is set.
 */
package com.zenvilin.flower.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
        static Context appContext;
        boolean interstitialEnabled = true;
        private Runnable pendingAction;
        static AudioServiceReceiver audioReceiver;
        static AudioItem lastAudioItem;
        static boolean awaitingAudioItem;


        /**
         * Clearing the action after it runs keeps a later callback from running it a second time.
         */
        private void runPendingAction() {
        if (this.pendingAction != null) {
           this.pendingAction.run();
           this.pendingAction = null;
        }
     }

        protected abstract boolean isAvailableFor(Activity activity);

        protected abstract boolean isLoaded();

        protected abstract boolean isReady();

        protected abstract void load();

        protected abstract int getInterstitialState();

        /**
         * Returns whether an ad was loaded, not whether the action ran. For example, in
         * RUN_AFTER_SHOW with a loaded ad the action runs here at once and true is returned; with
         * no ad loaded, every state except RUN_BEFORE_SHOW runs the action here.
         */
        public final boolean show(Runnable action) {
        this.pendingAction = action;
       if (this.getInterstitialState() == InterstitialState.RUN_BEFORE_SHOW) {
          this.runPendingAction();
             AdLoader.onInterstitialFinished();
        }
        boolean shown = this.isLoaded();
       // When the ad is loaded and the state is not RUN_AFTER_SHOW, the action stays pending until
       // the close or skip callbacks run it; RUN_BEFORE_SHOW has already run it and sent the notice.
       if (shown && this.getInterstitialState() != InterstitialState.RUN_AFTER_SHOW || this.getInterstitialState() == InterstitialState.RUN_BEFORE_SHOW)  {
      }
       else {
          this.runPendingAction();
             AdLoader.onInterstitialFinished();
        }
        return shown;
    }

        protected final void onInterstitialSkipped() {
         // Only RUN_ON_CLOSE_OR_SKIP runs the action on a skip, while the finished notice is sent
         // in every state.
         if (this.getInterstitialState() == InterstitialState.RUN_ON_CLOSE_OR_SKIP) this.runPendingAction();
             AdLoader.onInterstitialFinished();
     }

        protected void onClosed() {
     }

        protected final void onInterstitialClosed() {
         // Both close-based states run the action here, and the finished notice is sent in every
         // state.
         if (this.getInterstitialState() == InterstitialState.RUN_ON_CLOSE || this.getInterstitialState() == InterstitialState.RUN_ON_CLOSE_OR_SKIP) this.runPendingAction();
             AdLoader.onInterstitialFinished();
     }

        /**
         * On a Paused state while awaitingAudioItem is set, stores the intent's audio item in
         * lastAudioItem and clears the flag, so only the first pause after the flag is raised is
         * kept.
         */
        public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           if (intent != null) {
              String msgAction = intent.getAction();
          if ("".equals(msgAction)) {
                String msgType = intent.getStringExtra("");
           switch (AudioPlaybackStates.PlaybackState.valueOf(msgType)) {
                  case Paused:
                  if (InterstitialHelperBase.awaitingAudioItem) {
                  InterstitialHelperBase.lastAudioItem = (AudioItem)intent.getParcelableExtra("");
                                InterstitialHelperBase.awaitingAudioItem = false;
                           }
                           break;

                       default:
                           break;
              }
            }
       }
     }
   }
}
