package com.nordatec.apps.android.mbcguide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts an activity under Robolectric, lets real time pass with
 * the clock so that what a screen loads (feeds, pictures) arrives, lets a splash clip end as the
 * host would, follows the screens the app opens, then prints the last one and writes
 * target/screen.png. Left out of the test run; ./start runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends AppTestCase {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "ActivityVideoSplash");
        Activity activity = open(Class.forName(name.contains(".") ? name : "com.nordatec.apps.android.mbcguide." + name), null);
        for (int step = 0; step < 10; step++) {
            for (int tenth = 0; tenth < 20; tenth++) {
                Thread.sleep(100);
                org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(100));
                Wait.step();
            }
            VideoView clip = find(activity.getWindow().getDecorView(), VideoView.class);
            if (clip != null && !activity.isFinishing()) shadowOf(clip).getOnCompletionListener().onCompletion(null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            activity = open(Class.forName(next.getComponent().getClassName()), next);
        }
        Wait.step();
        System.out.println("== " + activity.getClass().getSimpleName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null)
            System.out.println("title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }

    /** The window is attached first, as on a device, where the feeds answer only after it is shown. */
    static Activity open(Class<?> type, Intent intent) {
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).create().visible().start().postCreate(null).resume().get();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static void print(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof Button) {
            System.out.println(indent + "(" + ((Button) view).getText() + ")");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
    }
}
