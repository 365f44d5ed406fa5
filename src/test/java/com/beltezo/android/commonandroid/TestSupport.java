/*
 * Shared helpers for the Robolectric tests: a shadow that lets MediaStore decode real files, a
 * bounded wait on the main looper, builders for JPEG files and recommended-app records, reflection
 * and menu lookups, and a sample RSS feed with the checks of what parsing it must store. RSS and
 * assertFeedStored go together: the expectations follow the four items in their order, so changing
 * one means changing the other.
 */
package com.beltezo.android.commonandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import com.beltezo.android.commonandroid.data.NormalAlertDO;
import com.beltezo.android.commonandroid.util.InstaFrameSpreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share: waiting on the main looper, test pictures, and the feed that the tests
 * serve through the feed server's stand-in.
 */
public class TestSupport {

    /**
     * Robolectric's MediaStore hands back a blank bitmap for any file; this one decodes the file.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowDecodingMedia {
        /**
         * Takes the place of Robolectric's version of this static method and calls the real
         * framework code through the reflector, which opens and decodes the file behind the uri.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            return reflector(MediaReflector.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface MediaReflector {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri);
        }
    }

    /**
     * Runs the main looper until done says so, for up to five seconds of real time.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // The deadline is wall-clock time, since the work waited for runs on other threads.
        long end = System.currentTimeMillis() + 5000;
        // One idle before the first check lets work already queued run.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns once done is true or the deadline passes, without failing; the caller's own
        // assertion reports a timeout.
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static byte[] jpeg(int width, int height, int color) {
        // A single-colour bitmap of the given size, compressed at JPEG quality 100.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public static File writeJpeg(File file, int width, int height, int color) throws IOException {
        // Creates missing parent folders; an existing file is overwritten.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(jpeg(width, height, color));
        out.close();
        return file;
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones,
     * and throws NoSuchFieldException for any other name.
     */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The item of the activity's own options menu with that title.
     */
    public static MenuItem menuItem(Activity activity, String title) {
        // Uses the options menu Robolectric recorded when the activity built it.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        // Null when no item has exactly that title.
        return null;
    }

    public static NormalAlertDO recommended(String name, String packageName) {
        NormalAlertDO app = new NormalAlertDO();
        app.setAppName(name);
        // The description is the name plus " app", e.g. "Two" gives "Two app", which
        // MainActivityTest expects in the message "Two\nTwo app".
        app.setAppDesc(name + " app");
        // The link ends with the package name, so link and package agree; an empty package gives a
        // link ending in "id=".
        app.setAppLocalUrl("https://play.google.com/store/apps/details?id=" + packageName);
        app.setAppPackageName(packageName);
        return app;
    }

    /**
     * A feed with a store-linked item whose description has a span, an item whose link has no
     * closing quote, one whose link has a parameter after the id and one with a short link.
     */
    public static final String RSS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<rss version=\"2.0\"><channel>\n"
            + "<item><title>One</title><description><![CDATA[First app<span class=\"more\">more</span>]]></description>\n"
            + "<content:encoded><![CDATA[<a href=\"https://play.google.com/store/apps/details?id=com.example.one\">get</a>]]></content:encoded></item>\n"
            + "<item><title>Two</title><description>Second app</description>\n"
            + "<content:encoded><![CDATA[<a href=https://play.google.com/store/apps/details?id=com.example.two]]></content:encoded></item>\n"
            + "<item><title>Three</title><description>Third app</description>\n"
            + "<content:encoded><![CDATA[<a href=\"https://play.google.com/store/apps/details?id=com.example.three&hl=en\">get</a>]]></content:encoded></item>\n"
            + "<item><title>Four</title><description>Fourth app</description>\n"
            + "<content:encoded><![CDATA[<a href=\"https://play.google.com/store/apps/dev\">more</a>]]></content:encoded></item>\n"
            + "</channel></rss>\n";

    /**
     * Checks what a feed fetch stored from TestSupport.RSS.
     */
    public static void assertFeedStored(Context context) {
        // Entries are expected in the feed's item order.
        List<NormalAlertDO> list = InstaFrameSpreadUtil.getRecommandAppInfoList(context);
        assertEquals(4, list.size());
        assertEquals("One", list.get(0).getAppName());
        // The span in the first description is expected to be stripped, leaving "First app".
        assertEquals("First app", list.get(0).getAppDesc());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.one", list.get(0).getAppLocalUrl());
        // The package name is expected to be the part of the link after "id=".
        assertEquals("com.example.one", list.get(0).getAppPackageName());
        assertEquals("Second app", list.get(1).getAppDesc());
        // A link with no closing quote is expected to leave both link and package empty.
        assertEquals("", list.get(1).getAppLocalUrl());
        assertEquals("", list.get(1).getAppPackageName());
        // The "&hl=en" parameter is expected to be cut off the package name.
        assertEquals("com.example.three", list.get(2).getAppPackageName());
        assertEquals("https://play.google.com/store/apps/dev", list.get(3).getAppLocalUrl());
        // A store link with no "id=" keeps its link but gets an empty package.
        assertEquals("", list.get(3).getAppPackageName());
    }
}
