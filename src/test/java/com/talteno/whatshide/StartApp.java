package com.talteno.whatshide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app as a phone would: the phone book from stubs/phonebook.txt, WhatsApp's profile
 * photos from stubs/profile-photos, the launcher intent from the manifest, and each number of
 * -Dpick=... answered as a WhatsApp pick of the Add button.
 * Writes a picture of the screen and prints where it is. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        for (String line : Files.readAllLines(new File("stubs/phonebook.txt").toPath())) {
            String[] entry = line.split(",");
            addToPhoneBook(entry[0].trim(), entry[1].trim());
        }
        for (File photo : new File("stubs/profile-photos").listFiles())
            Files.copy(photo.toPath(), new File(profilePhotos(), photo.getName()).toPath());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = launch(launcher, launch);
        for (String number : System.getProperty("pick", "").split(",")) {
            if (number.isEmpty())
                continue;
            System.out.println("WhatsApp pick answered with " + number);
            pick(activity, number);
            System.out.println("Toast: " + toast());
        }
        // The list loads profile photos when it opens, so the app is opened again, as a user would,
        // to show them.
        activity.finish();
        activity = launch(launcher, launch);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app's screen is at " + png);
    }
}
