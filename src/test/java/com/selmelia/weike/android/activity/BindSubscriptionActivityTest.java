/*
 * Opens BindSubscriptionActivity with publicId, name and an optional iconUrl, then checks the
 * shown name, the Glide request attached to the icon, and that the cancel and return buttons each
 * finish the screen without starting another.
 */
package com.selmelia.weike.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.glide.GlideRoundTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The bind screen's display and closing (its OK button is tested in BaseHttpTaskTest). */
@RunWith(RobolectricTestRunner.class)
public class BindSubscriptionActivityTest {

    private BindSubscriptionActivity open(String iconUrl) {
        Intent intent = new Intent().putExtra("publicId", "p1").putExtra("name", "学校公众号");
        // A null iconUrl leaves the extra absent rather than putting a null value.
        if (iconUrl != null) {
            intent.putExtra("iconUrl", iconUrl);
        }
        return Robolectric.buildActivity(BindSubscriptionActivity.class, intent).setup().get();
    }

    @Test
    public void showsNameAndIconByUrlOrFixedDrawable() {
        BindSubscriptionActivity activity = open("http://127.0.0.1:1/p1.png");
        assertEquals("学校公众号", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        ImageView icon = (ImageView) activity.findViewById(R.id.icon);
        // Glide keeps its request in the view's tag. Its private model and transformation fields
        // are read by reflection.
        Object request = icon.getTag();
        assertEquals("http://127.0.0.1:1/p1.png", ReflectionHelpers.getField(request, "model"));
        Transformation<?> transform = ReflectionHelpers.getField(request, "transformation");
        // The transformation id records center cropping and a 10 dp corner radius. The drawable
        // shown meanwhile is the round default avatar.
        assertEquals(GlideRoundTransform.class.getName() + "(centerCrop=true,radiusDp=10)", transform.getId());
        assertEquals(R.drawable.avatar_default_round, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Without an iconUrl, the icon is set from a fixed drawable resource instead of a request.
        icon = (ImageView) open(null).findViewById(R.id.icon);
        assertEquals(2130837630, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cancelAndBackClose() {
        // Each button is clicked on a fresh screen, so one finish cannot hide the other.
        for (int button : new int[] {R.id.cancelBtn, R.id.returnBtn}) {
            BindSubscriptionActivity activity = open("");
            activity.findViewById(button).performClick();
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
