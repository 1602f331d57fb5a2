/*
 * Demonstrates the SDK with three buttons built in code: one opens the offer wall, one asks the
 * session to confirm results, one opens StatusActivity. onCreate sets fixed user and reward ids
 * and adds the buttons; onResume initializes OfferWallSession with this activity, the "Default"
 * preferences, the device id and a scenario name, then confirms results. Failures of
 * initialization or confirmation are logged and shown as a centred long toast. Each listener field
 * forwards to a public method that takes a View, so those methods can also be called on their own.
 */
package net.cyvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * サンプルのActivity。
 */
public class SampleActivity extends Activity
{
    /**
     * Passed with rewardId to createOfferWallIntent; both are set in onCreate before any button
     * can be tapped.
     */
    private String userId = null;

    private String rewardId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        userId = "USER0000";
        rewardId = "REWARD01";
        
        Button button = new Button(this);
        button.setText("Launch offer wall");
        button.setOnClickListener(launchOfferWallListener);
        // Each button wraps its content; a LinearLayout lays its children out horizontally by
        // default, so the three sit in one row.
        button.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Button buttonConfirm = new Button(this);
        buttonConfirm.setText("Confirm soon!");
        buttonConfirm.setOnClickListener(confirmListener);
        buttonConfirm.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Button buttonStatus = new Button(this);
        buttonStatus.setText("Show status");
        buttonStatus.setOnClickListener(statusListener);
        buttonStatus.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The row is appended to the window's content frame rather than set with setContentView.
        LinearLayout layout = new LinearLayout(this);
        layout.addView(button);
        layout.addView(buttonConfirm);
        layout.addView(buttonStatus);

        ((ViewGroup)findViewById(android.R.id.content)).addView(layout);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Initialization and confirmation run on every resume, so coming back from the offer wall
        // or status screen repeats both; getDeviceId needs the READ_PHONE_STATE permission, and a
        // SecurityException lands in the catch below.
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            OfferWallSession.initialize(
                    this,
                    PreferenceReader.read(this, "Default"),
                    telephonyManager.getDeviceId(),
                    "TestScenario");

            OfferWallSession.confirmResults();
        }
        catch (Exception e)
        {
            DebugLog.error("SampleActivity", "Exception : " + e.getClass().getName() + " " + e.getMessage());
            // The exception message is shown as it is, centred on screen for the long duration.
            Toast toast = Toast.makeText(SampleActivity.this, e.getMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    // 各Listener
    public View.OnClickListener launchOfferWallListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            goCyvenorOfferWall(v);
        }
    };

    public View.OnClickListener confirmListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            confirmResults(v);
        }
    };

    public View.OnClickListener statusListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            launchStatusView(v);
        }
    };

    // 各Listenerで実行させるmethod
    public void goCyvenorOfferWall(View target)
    {
        try
        {
            // Errors building or starting the offer wall intent are only printed.
            startActivity(OfferWallSession.createOfferWallIntent(this,
                    userId,
                    rewardId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void confirmResults(View target)
    {
        try
        {
            // Same confirmation as in onResume, with the same logged and toasted error display.
            OfferWallSession.confirmResults();
        }
        catch (Exception e)
        {
            DebugLog.error("SampleActivity", "Exception : " + e.getClass().getName() + " " + e.getMessage());
            Toast toast = Toast.makeText(SampleActivity.this, e.getMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void launchStatusView(View target)
    {
        try
        {
            // Any failure to start the status screen is only printed.
            startActivity(new Intent(
                    this,
                    StatusActivity.class));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
