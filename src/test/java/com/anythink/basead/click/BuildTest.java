package com.anythink.basead.click;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.anythink.core.common.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void clickFailStringResolvesByName() {
        Context app = RuntimeEnvironment.getApplication();
        int id = ResourceUtil.getResId(app, "basead_click_fail", "string");
        assertEquals("This ad could not be opened.", app.getString(id));
    }
}
