package com.nordatec.apps.android.mbcguide;

import com.ixnonix.mbcmovieguide.helpers.GigyaProvider;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Each test is a new start of the app: the static state that a process would lose is cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @After
    public void resetProcessState() {
        ParseReset.destroy();
        ReflectionHelpers.setStaticField(GigyaProvider.class, "regToken", null);
    }
}
