/*
 * Plays a fixed playlist of streamed audio through one MediaPlayer and lists the tracks in a
 * RecyclerView. onCreate creates the player before initViews, initAudioArticle and setListener, so
 * the first track can be loaded, prepared but not started, as soon as the list exists.
 * currentAudioIndex and isPrepared are the shared state. The next, previous and row-tap handlers
 * move the index, mark the matching row and call playAudio, which resets the player and starts it
 * once asynchronous preparation finishes. The play button toggles pause and start, and onDestroy
 * releases the player.
 */
package com.ralrorel.app.activity;

import app.ui.list.AudioArticleAdapter;
import app.ui.list.AudioArticleClickListener;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.AudioArticle;

import base.ActivityContext;

import java.io.IOException;
import java.util.ArrayList;

public class AudioArticleActivity extends ActivityContext {

    private RecyclerView rvAudioArticle;
    private TextView txtTitleAudioPlaying;

    private ImageButton imbPrevious;
    private ImageButton imbPlay;
    private ImageButton imbNext;

    private AudioArticleAdapter audioArticleAdapter;
    private ArrayList<AudioArticle> audioArticles;
    /**
     * Index into audioArticles of the track loaded in mediaPlayer; the next and previous handlers
     * wrap it so it stays within 0 to size-1.
     */
    private int currentAudioIndex = 0;
    /**
     * One player is reused for every track: it is reset before each new data source, and onDestroy
     * releases it and sets it to null, which is why the helpers check for null.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Cleared before each reset and set only in the prepared callback; the play button won't call
     * start while it is false, because starting a player that isn't prepared is an illegal state.
     */
    private boolean isPrepared = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_article);

        // The player must exist before initAudioArticle runs, because that method ends by loading
        // the first track into it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        initViews();
        initAudioArticle();
        setListener();
    }

    @Override
    public void onDestroy() {
        // A released player can't be reused; setting it to null makes initFirstAudio and playAudio
        // skip their work.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }


    private void initViews() {
        rvAudioArticle = findViewById(R.id.rv_audioArticle);
        txtTitleAudioPlaying = findViewById(R.id.txt_titleAudioPlaying);
        imbPrevious = findViewById(R.id.imb_previous);
        imbPlay = findViewById(R.id.imb_play);
        imbNext = findViewById(R.id.imb_next);
    }

    private void initAudioArticle() {
        audioArticles = new ArrayList<>();
        audioArticles.add(new AudioArticle(1, "Havana", "http://vnso-zn-5-tf-mp3-s1-zmp3.zadn.vn/99ec40c86f8f86d1df9e/5309413121059446128?authen=exp=1557470570~acl=/99ec40c86f8f86d1df9e/*~hmac=114e1d651d941d2791b542fe4bb0d3df"));
        audioArticles.add(new AudioArticle(2, "Attention", "http://vnso-zn-10-tf-mp3-s1-zmp3.zadn.vn/67c5e19c3bd8d2868bc9/4269434947553590275?authen=exp=1557470626~acl=/67c5e19c3bd8d2868bc9/*~hmac=5f86fe3528623a519773c32dc15323f3"));
        audioArticles.add(new AudioArticle(3, "The River", "http://vnso-zn-16-tf-mp3-s1-zmp3.zadn.vn/d169ad917bd5928bcbc4/4625605270638646398?authen=exp=1557471563~acl=/d169ad917bd5928bcbc4/*~hmac=b64065917b77437ff250f335f3509bff"));
        audioArticles.add(new AudioArticle(4, "Please Don’t Go", "http://vnso-zn-6-tf-mp3-s1-zmp3.zadn.vn/6c923d5ba21f4b41120e/2422846908488821611?authen=exp=1557540686~acl=/6c923d5ba21f4b41120e/*~hmac=1ebd0b6854d8d247a7682d4be5340560"));
        audioArticles.add(new AudioArticle(5, "Downtown", "http://vnso-zn-10-tf-mp3-s1-zmp3.zadn.vn/f96d940c4c48a516fc59/7336668741126816620?authen=exp=1557532934~acl=/f96d940c4c48a516fc59/*~hmac=6c2d13f75cf706f53cf6d615d16513b9"));
        audioArticles.add(new AudioArticle(6, "I Like Me Better", "http://vnso-zn-15-tf-mp3-s1-zmp3.zadn.vn/cf9b708bafcf46911fde/4909164588451307692?authen=exp=1557530070~acl=/cf9b708bafcf46911fde/*~hmac=fad5f2db8ccb5fa4d4c713191a032f85"));
        audioArticles.add(new AudioArticle(7, "Thunderclouds", "http://vnso-zn-6-tf-mp3-s1-zmp3.zadn.vn/95db45fd94b97de724a8/6746937410020428705?authen=exp=1557530110~acl=/95db45fd94b97de724a8/*~hmac=d4752cf2e0ffe53ed81cccdb25950eeb"));
        audioArticles.add(new AudioArticle(8, "Paris In The Rain", "http://vnso-zn-16-tf-mp3-s1-zmp3.zadn.vn/a3ab0579d13d3863612c/3015285822394342549?authen=exp=1557527834~acl=/a3ab0579d13d3863612c/*~hmac=dc873a9c1f92459d59397c0f0fbf0381"));
        audioArticles.add(new AudioArticle(9, "One Kiss", "http://vnso-zn-10-tf-mp3-s1-zmp3.zadn.vn/7beccac8e58f0cd1559e/4769774587207254352?authen=exp=1557541395~acl=/7beccac8e58f0cd1559e/*~hmac=5122104348f710069e9588c7e3973689"));
        audioArticles.add(new AudioArticle(10, "Walk Me Home", "http://vnso-zn-6-tf-mp3-s1-zmp3.zadn.vn/11d8c56cf52b1c75453a/1946101185882075201?authen=exp=1557534239~acl=/11d8c56cf52b1c75453a/*~hmac=638118c8d3df27eb00404040e4c9a71b"));

        // Row highlighting is changed by calling setPlaying on these items and then
        // notifyDataSetChanged.
        audioArticleAdapter = new AudioArticleAdapter(this, audioArticles);

        // Tells the RecyclerView that changes to its items don't change its own size, so it can
        // skip re-measuring itself.
        rvAudioArticle.setHasFixedSize(true);
        rvAudioArticle.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvAudioArticle.setAdapter(audioArticleAdapter);

        initFirstAudio();
    }

    /**
     * Loads the track at currentAudioIndex without starting it, so the first press of play can
     * start it once it is ready; unlike in playAudio, this prepared callback only sets the flag.
     */
    private void initFirstAudio() {
        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            try {
                isPrepared = false;
                // reset returns the player to its idle state, which setDataSource requires when a
                // source was set before.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioArticles.get(currentAudioIndex).getUrl());
                // Registered before prepareAsync, so the callback is in place by the time
                // preparation completes.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        isPrepared = true;
                    }
                });
                // prepareAsync returns at once; the stream loads in the background and onPrepared
                // fires when it is ready.
                mediaPlayer.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setListener() {
        imbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With ten tracks, index 9 becomes 10, which is greater than 9, so it wraps to 0.
                currentAudioIndex++;

                if (currentAudioIndex > audioArticles.size() - 1) {
                    currentAudioIndex = 0;
                }

                // updateAudioList marks the row, setStatusAudioPlaying shows the title and pause
                // icon and scrolls to the row, then playAudio loads the track and starts it
                // automatically.
                updateAudioList(currentAudioIndex);
                setStatusAudioPlaying();
                playAudio();
            }
        });

        imbPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentAudioIndex--;

                // From index 0 the index drops to -1 and wraps to the last track, 9 for ten
                // tracks.
                if (currentAudioIndex < 0) {
                    currentAudioIndex = audioArticles.size() - 1;
                }

                updateAudioList(currentAudioIndex);
                setStatusAudioPlaying();
                playAudio();
            }
        });

        imbPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pause keeps the player prepared, so a later start resumes from the same position
                // without preparing again.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    imbPlay.setImageResource(R.drawable.ic_play_arrow_white);
                } else {
                    // A press while the track is still preparing does nothing: the icon and the
                    // list stay as they are.
                    if (!isPrepared) {
                        return;
                    }
                    mediaPlayer.start();
                    imbPlay.setImageResource(R.drawable.ic_pause_white);
                }

                // The current row stays marked as playing even after a pause, so the highlight
                // follows the selected track rather than the playback state.
                updateAudioList(currentAudioIndex);
            }
        });

        // Set directly on the adapter's field; a row tap passes its index, which becomes
        // currentAudioIndex.
        audioArticleAdapter.listener = new AudioArticleClickListener() {
            @Override
            public void onClickItemAudio(AudioArticle audioArticle, int index) {
                currentAudioIndex = index;
                updateAudioList(currentAudioIndex);
                setStatusAudioPlaying();
                playAudio();
            }
        };
    }

    /**
     * Works like initFirstAudio, except that the prepared callback also calls start, so a selected
     * track plays as soon as it is ready.
     */
    private void playAudio() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            try {
                isPrepared = false;
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioArticles.get(currentAudioIndex).getUrl());
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        isPrepared = true;
                        mediaPlayer.start();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // On failure, this undoes the pause icon and the playing mark that
                // setStatusAudioPlaying and updateAudioList set just before, so the screen shows
                // nothing playing.
                imbPlay.setImageResource(R.drawable.ic_play_arrow_white);
                audioArticles.get(currentAudioIndex).setPlaying(false);
                audioArticleAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setStatusAudioPlaying() {
        txtTitleAudioPlaying.setText(audioArticles.get(currentAudioIndex).getTitle());
        // The pause icon is shown before playback begins, because playAudio starts the track on
        // its own once it is prepared.
        imbPlay.setImageResource(R.drawable.ic_pause_white);
        rvAudioArticle.smoothScrollToPosition(currentAudioIndex);
    }

    private void updateAudioList(int index) {
        txtTitleAudioPlaying.setText(audioArticles.get(index).getTitle());
        // Exactly one item, the one at index, is flagged as playing and all others are cleared; a
        // single notifyDataSetChanged then redraws every row.
        for (int i = 0; i < audioArticles.size(); i++) {
            if (i == index) {
                audioArticles.get(i).setPlaying(true);
            } else {
                audioArticles.get(i).setPlaying(false);
            }
        }

        audioArticleAdapter.notifyDataSetChanged();
    }

}
