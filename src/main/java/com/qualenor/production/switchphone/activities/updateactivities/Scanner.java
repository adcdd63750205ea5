/*
 * Hosts an embedded zxing barcode view and passes lifecycle events to a CaptureManager, which
 * decodes one code and returns it to the activity that started this one. Beeping is turned off
 * through the launch intent. Back sends result code 2 with an empty intent, so the caller sees no
 * contents.
 */
package com.qualenor.production.switchphone.activities.updateactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.qualenor.production.switchphone.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class Scanner extends AppCompatActivity {
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    String ssid=null;
    String pass= null;
    int c=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner1);
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        capture = new CaptureManager(this, barcodeScannerView);
        // The extra is put on the launch intent before CaptureManager reads its settings from that
        // intent.
        capture.initializeFromIntent(getIntent().putExtra("BEEP_ENABLED",false), savedInstanceState);
        capture.decode();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // If a sub-activity returns contents, they go back under the MESSAGE extra with result
            // code 2; without contents this screen stays open.
            IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
            String re = result.getContents();
            if (re != null) {
                Intent i = new Intent();
                i.putExtra("MESSAGE", re);
                setResult(2, i);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    protected void onResume() {
        c+=1;
        super.onResume();
        capture.onResume();
    }



    @Override
    protected void onPostResume() {
        super.onPostResume();
    }



    @Override
    protected void onPause() {
        super.onPause();
        // CaptureManager is paused and resumed along with the activity so the camera view follows
        // its lifecycle.
        capture.onPause();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }



    @Override
    public void onBackPressed() {
        // The non-null empty intent lets QRReader reach its parse step, which finds no contents
        // and finishes.
        setResult(2, new Intent());
        finish();
        super.onBackPressed();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first; the default handling runs only when it returns
        // false.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
