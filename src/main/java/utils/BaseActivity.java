/*
 * Base class for activities that adds app-wide commands sent as broadcasts. finishAll and
 * sendBroadcastRefreshed put a boolean extra on a SUPER_ACTIVITY_BROADCAST intent, and
 * onBroadcastReceived in each receiving activity acts on it. On FINISHALL the activity finishes
 * with a task-out animation, and on REFRESHED it calls the onRefreshed hook. The class also
 * formats prices, fades the window background to and from white, and swallows the menu key.
 */
package utils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;

import com.SelreLix.avodaachshav.R;
import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;

import web.GetUserDetails;

public abstract class BaseActivity extends SuperActivity
{
    /**
     * Both keys are built in static initialisers from the package name, so Config must already
     * have a context when this class loads.
     */
    private static final String FINISHALL = Config.getContext().getPackageName() + ".FINISHALL";
    private static final String REFRESHED = Config.getContext().getPackageName() + ".REFRESHED";

    public static void finishAll()
    {
        Intent intent = new Intent(SUPER_ACTIVITY_BROADCAST);
        intent.putExtra(FINISHALL, true);
        Config.getContext().sendBroadcast(intent);
    }

    /**
     * Parses the text as a double and groups thousands with no decimals, e.g. "1234567.6" becomes
     * "1,234,568" in a comma-grouping locale. Null or non-numeric text throws.
     */
    protected String getFixedPrice(final String priceBeforeFix)
    {
        double amount = Double.parseDouble(priceBeforeFix);
        DecimalFormat formatter = new DecimalFormat("#,###");

        return formatter.format(amount);
    }

    /**
     * Hook for subclasses, run on each REFRESHED broadcast; empty by default.
     */
    protected void onRefreshed()
    {
    }

    /**
     * Fetches user details with no progress dialog, then broadcasts REFRESHED so open activities
     * run onRefreshed. isRunning is checked both before and after because the activity can stop
     * while the request is in flight.
     */
    public void refreshUserDetails()
    {
        if (!isRunning())
        {
            return;
        }

        new WebExecutor(this, new GetUserDetails(), new OnComplete<Object>()
        {

            @Override
            public void complete(Object object)
            {
                if (!isRunning())
                {
                    return;
                }

                sendBroadcastRefreshed();
            }
        })

                .showProgress(false).execute();
    }

    public void sendBroadcastRefreshed()
    {
        Intent intent = new Intent(SUPER_ACTIVITY_BROADCAST);
        intent.putExtra(REFRESHED, true);
        sendBroadcast(intent);
    }

    @Override
    protected void onBroadcastReceived(final Intent intent)
    {
        super.onBroadcastReceived(intent);

        // The two extras are checked independently, so an intent carrying both finishes the
        // activity and also calls onRefreshed.
        if (intent.getBooleanExtra(FINISHALL, false))
        {
            finish();
            overridePendingTransition(R.anim.task_out_enter, R.anim.task_out_exit);
        }

        if (intent.getBooleanExtra(REFRESHED, false))
        {
            onRefreshed();
        }
    }

    protected void whiteIn()
    {
        // Fades the window background from transparent to white at alpha 160 over 400 ms, after a
        // 200 ms delay.
        final ColorDrawable drawable = new ColorDrawable(0x00ffffff);
        getWindow().setBackgroundDrawable(drawable);

        drawable.setColor(Color.argb(0, 255, 255, 255));

        ValueAnimator alphaAnimator = ValueAnimator.ofInt(0, 160).setDuration(400);
        alphaAnimator.setStartDelay(200);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // The animator comes from ofInt, so each animated value is an Integer alpha.
                Integer value = (Integer) animation.getAnimatedValue();
                drawable.setColor(Color.argb(value, 255, 255, 255));
                drawable.invalidateSelf();
            }
        });

        alphaAnimator.start();
    }

    /**
     * The reverse of whiteIn: starts at alpha 160 and animates to 0 over 400 ms with no delay.
     */
    protected void whiteOut()
    {
        final ColorDrawable drawable = new ColorDrawable(0x00ffffff);
        getWindow().setBackgroundDrawable(drawable);
        drawable.setColor(Color.argb(160, 255, 255, 255));

        ValueAnimator alphaAnimator = ValueAnimator.ofInt(160, 0).setDuration(400);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Integer value = (Integer) animation.getAnimatedValue();
                drawable.setColor(Color.argb(value, 255, 255, 255));
                drawable.invalidateSelf();
            }
        });

        alphaAnimator.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the menu key, so the default menu handling never sees it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
