/*
 * Plays an intro video on this screen and records the first start in OtherPreferences. The app
 * moves to AUTH_PHONE when the video finishes or on a left swipe. mediaPlayer holds the player
 * handed over by the prepare callback. onResume either restarts that player from the beginning or
 * prepares a new one, and onDestroyView clears it so the next view prepares its own.
 */
package su.priritia.pivnoidvor.fragments.splash

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.View

import com.yqritc.scalablevideoview.ScalableVideoView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.preferences.OtherPreferences
import su.priritia.pivnoidvor.helpers.viewlisteners.OnSwipeTouchListener

class SplashVideoFragment : BaseFragment() {

    private lateinit var videoView: ScalableVideoView
    /**
     * Null until the prepare callback of the current view runs.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun getFragmentType() = Fragments.SPLASH_VIDEO

    override fun initViews(v: View) {
        videoView = v.findViewById(R.id.videoView)
    }

    override fun onCreateView(v: View) {
        context?.let{context ->
            OtherPreferences.saveFirstStart(context)
            videoView.setOnTouchListener( SwipeListener(context))
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, so the video is prepared on first show and restarts after
        // returning to this screen.
        val mp = mediaPlayer
        if (mp != null) {
            mp.seekTo(0)
            mp.start()
        } else {
            playVideo()
        }
    }

    override fun onDestroyView() {
        // The view's player is released with the view, and a new view prepares its own.
        mediaPlayer = null
        super.onDestroyView()
    }

    private fun playVideo() {
        videoView.run {
            // The callback keeps the player so a later resume can seek and restart it instead of
            // preparing again; the audio stream is set before playback starts.
            prepareAsync({ mp ->
                mediaPlayer = mp
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
                videoView.start()
            })
            // The end of playback leads to the same switch as a left swipe.
            setOnCompletionListener( { skip() } )
        }
    }

    private fun skip() {
        switchFragment(Fragments.AUTH_PHONE)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_slash_video
    }

    /**
     * Inner so that it can call the fragment's skip.
     */
    inner class SwipeListener(context: Context) : OnSwipeTouchListener(context) {

        override fun onSwipeLeft() {
            skip()
        }
    }
}
