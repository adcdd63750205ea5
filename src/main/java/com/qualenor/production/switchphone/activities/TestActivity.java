/*
 * Drives a seven-bar circular progress view as a visual test. Each bar gets one category colour
 * from resources, then a background thread raises all seven values by 0.01 every 50 ms and posts
 * each update to the main looper until the first value reaches the loop limit.
 */
package com.qualenor.production.switchphone.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.qualenor.production.switchphone.R;

import net.futuredrama.jomaceld.circularpblib.CircularProgressBarView;

public class TestActivity extends AppCompatActivity {


    CircularProgressBarView progressBar;
    /**
     * One colour and one progress value per bar; both arrays have length 7 to match
     * setNumberOfBars(7).
     */
    int[] col = new int[7];
    float[] progs = new float[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reciever_modified);

        col[0] = getResources().getColor(R.color.Photos);
        col[1] = getResources().getColor(R.color.Video);
        col[2] = getResources().getColor(R.color.Music);
        col[3] = getResources().getColor(R.color.Documents);
        col[4] = getResources().getColor(R.color.App);
        col[5] = getResources().getColor(R.color.Calendar);
        col[6] = getResources().getColor(R.color.Contacts);

        progressBar = findViewById(R.id.total_progress);
        progressBar.setNumberOfBars(7);
        progressBar.setBarsColors(col);
        progressBar.setPbBackgroundColor(getResources().getColor(R.color.QRCodeWhiteColor));

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting from 0 and adding 0.01F per pass, the check fails after about 15 passes
                // (0.15), so the animation runs for roughly 750 ms.
                while (progs[0] < 0.1428) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Passes the shared array itself, so the bar draws whatever values it
                            // holds when this post runs, which may already include later
                            // increments from the worker.
                            progressBar.setProgressWithAnimation(progs);
                        }
                    });
                    for (int i = 0; i < progs.length; i++) {
                        progs[i] += 0.01F;
                    }
                }
            }
        });
        t.start();

    }
}
