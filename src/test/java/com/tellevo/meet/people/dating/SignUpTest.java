/*
 * Drives the sign-in and sign-up screens under Robolectric: each test builds an activity, types
 * into its fields or taps its views, then follows the Intent it started through next(), so every
 * screen is created from the Intent its predecessor sent. The wizard's answers build up in the
 * shared static Constant.userData, and some tests fill it directly and open a late screen such as
 * Location_Activity without the earlier steps. Steps that reach the server finish asynchronously,
 * so tests use TestSupport.waitFor before reading the started activity, the toast, the preferences
 * or the socket. Helpers draw face pictures to files, hand them back through the gallery result,
 * and find rows and views inside lists and popups.
 */
package com.tellevo.meet.people.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.Activity.Bio_Activity;
import com.tellevo.meet.people.dating.Activity.Birthday_Activity;
import com.tellevo.meet.people.dating.Activity.Dating_Activity;
import com.tellevo.meet.people.dating.Activity.Education_Activity;
import com.tellevo.meet.people.dating.Activity.Email_Activity;
import com.tellevo.meet.people.dating.Activity.Firstname_Activity;
import com.tellevo.meet.people.dating.Activity.Gallery_Activity;
import com.tellevo.meet.people.dating.Activity.Gender_Activity;
import com.tellevo.meet.people.dating.Activity.Home_Activity;
import com.tellevo.meet.people.dating.Activity.Lastname_Activity;
import com.tellevo.meet.people.dating.Activity.Location_Activity;
import com.tellevo.meet.people.dating.Activity.Mobile_Registration_Activity;
import com.tellevo.meet.people.dating.Activity.Profile_Picture_Activity;
import com.tellevo.meet.people.dating.Activity.Relationship_Activity;
import com.tellevo.meet.people.dating.Activity.Work_Activity;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.ApiModels.UserData;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Socketio_Class;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Phone sign-in and the sign-up wizard, photo checks included, against the backend stand-in. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest {

    /** A new sign-up starts. */
    @Before
    public void start() {
        // Constant.userData is static and every screen writes into it, so each test gets a fresh
        // instance; otherwise answers from one test would carry into the next.
        Constant.userData = new UserData();
    }

    /**
     * Walks every wizard screen in order, starting from a phone number nobody has registered. It
     * then checks that the profile the server returns holds each typed or picked value, that the
     * login is saved and that the socket connects.
     */
    @Test
    public void newNumberGoesThroughTheWizardToTheMainScreen() throws Exception {
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        // Tapping the phone tile opens the number screen; next() below fails unless exactly that
        // activity was started.
        home.findViewById(R.id.phone_lay).performClick();
        Mobile_Registration_Activity phone = next(home, Mobile_Registration_Activity.class);
        // A registered number would sign in or be refused instead of starting the wizard (see the
        // two tests below), so a fresh one is needed here.
        String number = TestSupport.newPhone();
        type(phone, R.id.country_code, "+1");
        type(phone, R.id.mobile_number, number);
        phone.findViewById(R.id.continue_lay).performClick();
        // The continue tap waits on the server before it chooses the next screen, so nothing has
        // started yet when performClick returns.
        TestSupport.waitFor("the wizard", () -> shadowOf(phone).peekNextStartedActivity() != null);

        Profile_Picture_Activity photos = next(phone, Profile_Picture_Activity.class);
        // Picking photos needs storage access, so it is granted before the first slot is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(photos, R.id.image1, photo("face_a", new int[]{40, 50, 120, 150, 0}));
        // A second picture of the same face, drawn larger and shifted: {20, 30, 150, 180} spans x
        // 20 to 170 and y 30 to 210, inside the 200 x 240 canvas.
        pick(photos, R.id.image2, photo("face_a_near", new int[]{20, 30, 150, 180, 0}));
        // can_2 becomes visible only once the second photo has passed the check.
        assertEquals(View.VISIBLE, photos.findViewById(R.id.can_2).getVisibility());
        photos.findViewById(R.id.continue_lay).performClick();

        Firstname_Activity first = next(photos, Firstname_Activity.class);
        type(first, R.id.firstname, "Ann");
        first.findViewById(R.id.continue_lay).performClick();
        Lastname_Activity last = next(first, Lastname_Activity.class);
        type(last, R.id.lastname, "Lee");
        last.findViewById(R.id.continue_lay).performClick();
        Email_Activity email = next(last, Email_Activity.class);
        type(email, R.id.email, "ann@example.com");
        email.findViewById(R.id.continue_lay).performClick();
        Gender_Activity gender = next(email, Gender_Activity.class);
        // Choosing female moves straight to the next screen with no continue tap; the profile
        // later reports it as gender "2".
        gender.findViewById(R.id.female).performClick();
        Bio_Activity bio = next(gender, Bio_Activity.class);
        type(bio, R.id.bio, "Hiking and jazz");
        bio.findViewById(R.id.continue_lay).performClick();

        Birthday_Activity birthday = next(bio, Birthday_Activity.class);
        birthday.findViewById(R.id.date_picker).performClick();
        // The date button opens a popup, not an activity, so it is read from the application
        // shadow.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // views() returns wheels in layout order: index 0 is the day, 1 the month and 2 the year.
        List<View> wheels = views(picker.getContentView(), NumberPicker.class);
        ((NumberPicker) wheels.get(2)).setValue(1995);
        ((NumberPicker) wheels.get(1)).setValue(3);
        ((NumberPicker) wheels.get(0)).setValue(2);
        // Button 1 in the popup confirms the choice. The expected text shows the month wheel is
        // zero-based: value 3 gives April, so year 1995, month 3, day 2 become "1995-04-02".
        views(picker.getContentView(), Button.class).get(1).performClick();
        assertEquals("1995-04-02", ((TextView) birthday.findViewById(R.id.birthdate)).getText().toString());
        birthday.findViewById(R.id.continue_lay).performClick();

        Relationship_Activity relationship = next(birthday, Relationship_Activity.class);
        // A finger that goes down to scroll picks nothing; a tap picks its row once.
        item(relationship, R.id.relation_recycler, 1).findViewById(R.id.relation_lay)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // peek leaves the queue as it is, so the tap on row 0 below is still the first start this
        // screen records.
        assertNull(shadowOf(relationship).peekNextStartedActivity());
        // Row 0 becomes "Single" in the profile check below.
        touch(relationship, R.id.relation_recycler, 0);
        Education_Activity education = next(relationship, Education_Activity.class);
        // Row 1 of education opens a sub-list instead of moving on; the sub-list's row 1 is the
        // choice that starts Work_Activity.
        touch(education, R.id.education_recycler, 1);
        assertEquals(View.VISIBLE, education.findViewById(R.id.education_sub_recycler).getVisibility());
        item(education, R.id.education_sub_recycler, 1).performClick();
        Work_Activity work = next(education, Work_Activity.class);
        // touch() looks up R.id.relation_lay in each row, so the education and work rows must also
        // contain a view with that id.
        touch(work, R.id.work_recycler, 1);

        Location_Activity location = next(work, Location_Activity.class);
        // The latitude is passed through to the server and comes back as "40.7128" in the profile
        // check.
        allowLocation(location, 40.7128);
        TestSupport.waitFor("the main screen", () -> shadowOf(location).peekNextStartedActivity() != null);

        // get consumes the queued Intent, unlike the peek in the wait above.
        assertEquals(Dating_Activity.class.getName(), shadowOf(location).getNextStartedActivity().getComponent().getClassName());
        MainUser user = location.getMainUser();
        // Joining the fields lets one assertion show every mismatch at once.
        assertEquals("Ann Lee ann@example.com 2 1995-04-02", user.getFirstName() + " " + user.getLastName() + " "
                + user.getEmail() + " " + user.getGender() + " " + user.getBirthDate());
        assertEquals("Single/Bachelor of Science/Employed/" + number + "/40.7128",
                user.getRelationship() + "/" + user.getEducation() + "/" + user.getWork() + "/" + user.getPhone() + "/" + user.getLat());
        assertTrue(Prefrancemanager.getUserLogin());
        // The id stored in the preferences must be the same one the server gave the new user.
        assertEquals(user.getUserId(), Prefrancemanager.getUserId_2());
        assertEquals(2, user.getImages().size());
        // Downloads the second stored picture from its URL; a width of 200 matches the canvas
        // photo() draws.
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(user.getImages().get(1).getUrl()).openStream());
        assertEquals(200, uploaded.getWidth());
        TestSupport.waitFor("the socket to connect", () -> Socketio_Class.socket.connected());
    }

    /**
     * A number that is already registered skips the wizard and goes straight to Dating_Activity
     * with that user's id and token saved.
     */
    @Test
    public void knownNumberSignsIn() throws Exception {
        // TestSupport.signUp makes a user on the server first; its JSON carries the phone, user_id
        // and user_token checked below.
        JSONObject bob = TestSupport.signUp("Bob", "1", "1990-01-01", null);
        Mobile_Registration_Activity phone = Robolectric.buildActivity(Mobile_Registration_Activity.class).setup().get();
        // The country code goes in without a plus here, while the first test uses "+1"; both forms
        // are accepted.
        type(phone, R.id.country_code, "1");
        type(phone, R.id.mobile_number, bob.getString("phone"));
        phone.findViewById(R.id.continue_lay).performClick();
        TestSupport.waitFor("the main screen", () -> shadowOf(phone).peekNextStartedActivity() != null);

        assertEquals(Dating_Activity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        assertEquals(bob.getString("user_id"), phone.getMainUser().getUserId());
        assertEquals(bob.getString("user_token"), Prefrancemanager.getUserToken());
        // Sign-in must set both the login flag and the app mode flag.
        assertTrue(Prefrancemanager.getUserLogin() && Prefrancemanager.getAppMode());
        TestSupport.waitFor("the socket to connect", () -> Socketio_Class.socket.connected());
    }

    /**
     * Feeds each screen input it must reject and checks the toast it shows. The loop at the end
     * checks that none of them started another screen.
     */
    @Test
    public void eachStepKeepsItsScreenOnWhatItRefuses() {
        Mobile_Registration_Activity phone = Robolectric.buildActivity(Mobile_Registration_Activity.class).setup().get();
        // An empty number gets its own message, separate from the one for a malformed number.
        phone.findViewById(R.id.continue_lay).performClick();
        assertEquals("Please enter Mobile number!", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.country_code, "1");
        // "55-12" is too short and contains a dash, and it is refused as invalid.
        type(phone, R.id.mobile_number, "55-12");
        phone.findViewById(R.id.continue_lay).performClick();
        assertEquals("Please enter valid Mobile number!", ShadowToast.getTextOfLatestToast());

        Firstname_Activity first = Robolectric.buildActivity(Firstname_Activity.class).setup().get();
        // A first name of only spaces counts as empty.
        type(first, R.id.firstname, "   ");
        first.findViewById(R.id.continue_lay).performClick();
        assertEquals("Please enter First name!", ShadowToast.getTextOfLatestToast());

        Email_Activity email = Robolectric.buildActivity(Email_Activity.class).setup().get();
        // An address without a dot after the at sign is refused.
        type(email, R.id.email, "ann@example");
        email.findViewById(R.id.continue_lay).performClick();
        assertEquals("Please enter valid Email!", ShadowToast.getTextOfLatestToast());

        Birthday_Activity birthday = Robolectric.buildActivity(Birthday_Activity.class).setup().get();
        // onDateSelected is called directly with a year after the current one; month 0 is January,
        // the same zero-based months as the picker.
        birthday.onDateSelected(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        assertEquals("Please Select Valid Birthdate...", ShadowToast.getTextOfLatestToast());
        // The latest year the picker offers is 17 years back: under 18, refused too.
        ShadowToast.reset();
        // Without the reset, this assertion would also pass on the identical toast left by the
        // future date above.
        birthday.onDateSelected(Calendar.getInstance().get(Calendar.YEAR) - 17, 0, 1);
        assertEquals("Please Select Valid Birthdate...", ShadowToast.getTextOfLatestToast());
        // Both rejected dates leave the field empty, so continue then asks for a date instead of
        // moving on.
        assertEquals("", ((TextView) birthday.findViewById(R.id.birthdate)).getText().toString());
        birthday.findViewById(R.id.continue_lay).performClick();
        assertEquals("Please select your Birth date!", ShadowToast.getTextOfLatestToast());

        // getNextStartedActivity is null only if no screen was launched by any of the refused
        // taps.
        for (Activity screen : new Activity[]{phone, first, email, birthday}) {
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    /**
     * Rejects a blank picture, an unreadable file, two faces, and a second face unlike the first.
     * A single valid photo is still enough to continue.
     */
    @Test
    public void photosNeedOneFaceAndTheSameFace() throws Exception {
        Profile_Picture_Activity photos = Robolectric.buildActivity(Profile_Picture_Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // With no face arrays, photo() draws only the white background.
        pick(photos, R.id.image1, photo("blank"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No face was detected"));
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Text bytes with a .jpg name, so the file cannot be decoded as an image.
            out.write("not a picture".getBytes());
        }
        pick(photos, R.id.image1, broken.getPath());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This image cannot be read"));
        // The two faces span x 10 to 90 and x 110 to 190, so they are side by side and do not
        // overlap.
        pick(photos, R.id.image1, photo("two_faces", new int[]{10, 60, 80, 100, 0}, new int[]{110, 60, 80, 100, 0}));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("More than one face was detected"));
        // After three refusals the first slot still shows nothing picked.
        assertEquals(View.GONE, photos.findViewById(R.id.can_1).getVisibility());

        pick(photos, R.id.image1, photo("face_a", new int[]{40, 50, 120, 150, 0}));
        assertEquals(View.VISIBLE, photos.findViewById(R.id.can_1).getVisibility());
        // The last value 1 adds dark hair over the top 35% of the face: a 160-high face at y 40
        // gets a dark band from y 40 to 96. It is refused as not matching the first photo.
        pick(photos, R.id.image2, photo("face_c", new int[]{30, 40, 140, 160, 1}));
        assertEquals("Please upload an image that has your face!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, photos.findViewById(R.id.can_2).getVisibility());
        // Continue works with one accepted photo, and only that one is kept in userData.
        photos.findViewById(R.id.continue_lay).performClick();
        assertEquals(Firstname_Activity.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, Constant.userData.getImgPaths().size());
    }

    /**
     * Signing up with a phone that already belongs to another user shows the server's refusal. It
     * stays on the location screen and sets no main user.
     */
    @Test
    public void refusedSignUpStaysOnTheLastStep() throws Exception {
        JSONObject taken = TestSupport.signUp("Cat", "2", "1992-05-05", null);
        // Only the fields this path needs are set, straight into userData, and the wizard is
        // skipped.
        Constant.userData.setCountry_code("1");
        Constant.userData.setPhone(taken.getString("phone"));
        Constant.userData.setFirst_name("Dan");
        Constant.userData.setGender("1");
        Constant.userData.setBirth_date("1991-02-03");
        Location_Activity location = Robolectric.buildActivity(Location_Activity.class).setup().get();
        allowLocation(location, 0);

        TestSupport.waitFor("the refusal", () -> "This phone number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(location).getNextStartedActivity());
        assertNull(location.getMainUser());
    }

    @Test
    public void facebookSignUpGoesThroughTheThirdPartyLogin() throws Exception {
        // Marks the sign-up as coming from Facebook; together with loginThrough "2" and the
        // third-party id, the account is tied to that id.
        Prefrancemanager.putFacebookLogin(true);
        // Prefixing a fresh number gives a third-party id that no other test has used.
        String facebookId = "fb" + TestSupport.newPhone();
        Constant.userData.setThirdpartyId(facebookId);
        Constant.userData.setLoginThrough("2");
        Constant.userData.setCountry_code("1");
        Constant.userData.setPhone(TestSupport.newPhone());
        Constant.userData.setFirst_name("Eve");
        Constant.userData.setGender("2");
        Constant.userData.setBirth_date("1993-03-03");
        // The list is wrapped in an ArrayList because List.of returns an immutable list.
        Constant.userData.setImgPaths(new ArrayList<>(List.of(photo("facebook_face", new int[]{40, 50, 120, 150, 0}))));
        Location_Activity location = Robolectric.buildActivity(Location_Activity.class).setup().get();
        allowLocation(location, 51.5);
        TestSupport.waitFor("the main screen", () -> shadowOf(location).peekNextStartedActivity() != null);

        assertEquals(Dating_Activity.class.getName(), shadowOf(location).getNextStartedActivity().getComponent().getClassName());
        // Logging in again with the same third-party id returns the same user, which proves the id
        // was stored with the account.
        JSONObject again = TestSupport.post("login_by_thirdparty", new JSONObject().put("thirdparty_id", facebookId))
                .getJSONObject("ResponseData");
        assertEquals(location.getMainUser().getUserId(), again.getString("user_id"));
        assertEquals(1, again.getJSONArray("images").length());

        // The same Facebook user signs up again with another photo: it is added and the main screen opens.
        Constant.userData.setImgPaths(new ArrayList<>(List.of(photo("facebook_face_2", new int[]{40, 50, 120, 150, 0}))));
        Location_Activity second = Robolectric.buildActivity(Location_Activity.class).setup().get();
        allowLocation(second, 51.5);
        TestSupport.waitFor("the main screen again", () -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(2, second.getMainUser().getImages().size());
    }

    /**
     * Row 1 of the gallery returns the tapped picture's path. Row 0 starts the camera and, on
     * success, returns the file the camera was told to write.
     */
    @Test
    public void galleryReturnsATappedPhotoOrACameraShot() throws Exception {
        String path = photo("in_gallery", new int[]{40, 50, 120, 150, 0});
        // Queries to the "media" authority reach this provider, so the gallery lists exactly one
        // picture.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                // The cursor takes the caller's projection, and MatrixCursor.addRow throws unless
                // the eight values below match its column count.
                MatrixCursor photos = new MatrixCursor(projection);
                photos.addRow(new Object[]{path, "in_gallery", "0", "Camera", 0, 0, 0, new File(path).length()});
                return photos;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return "image/png";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        Gallery_Activity gallery = Robolectric.buildActivity(Gallery_Activity.class).setup().get();
        item(gallery, R.id.gallery_recycler, 1).performClick();
        // Choosing a picture finishes the gallery with a result instead of starting another
        // screen.
        assertTrue(gallery.isFinishing());
        assertEquals(path, shadowOf(gallery).getResultIntent().getStringExtra("path"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Gallery_Activity camera = Robolectric.buildActivity(Gallery_Activity.class).setup().get();
        // Row 0 is the camera entry; it asks for the camera permission granted just above.
        item(camera, R.id.gallery_recycler, 0).performClick();
        Intent shot = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera result carries no data. The returned path is built from
        // Constant.send_photos_path and the file name the gallery saved in Prefrancemanager before
        // launching the camera.
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(Constant.send_photos_path + "/" + Prefrancemanager.getClickImage(),
                shadowOf(camera).getResultIntent().getStringExtra("path"));
    }

    /** Gives the device the permission and a GPS fix, and taps Allow location. */
    private static void allowLocation(Location_Activity location, double latitude) {
        // Permission, provider and fix are all set before the tap, so the screen can read a
        // position at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) location.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        // The longitude is fixed; only the latitude is checked by the tests.
        here.setLongitude(-74.006);
        // The fix is stamped with the current time, so it is not an old position.
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        location.findViewById(R.id.continue_lay).performClick();
    }

    /** The screen the previous one started, once, built from its Intent. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the Intent from the queue, so the peek below sees a
        // second start if there was one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(from).peekNextStartedActivity());
        // The new screen is built from the real Intent, so any extras its predecessor added reach
        // it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a photo slot, answers the gallery it opens with the file, and waits for the check. */
    private static void pick(Profile_Picture_Activity photos, int slot, String path) {
        // A slot tap must open Gallery_Activity; the result below stands in for the user choosing
        // a file there.
        photos.findViewById(slot).performClick();
        Intent gallery = shadowOf(photos).getNextStartedActivity();
        assertEquals(Gallery_Activity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", path));
        // The check runs in the background, with progress_back shown; once it is GONE, the slot
        // and toast show the outcome.
        TestSupport.waitFor("the photo check", () -> photos.findViewById(R.id.progress_back).getVisibility() == View.GONE);
    }

    /** A 200 x 240 white PNG with these faces {x, y, width, height, 1 with dark hair}; returns its path. */
    private static String photo(String name, int[]... faces) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        for (int[] f : faces) {
            paint.setColor(Color.rgb(224, 172, 140));
            canvas.drawOval(f[0], f[1], f[0] + f[2], f[1] + f[3], paint);
            paint.setColor(Color.rgb(30, 20, 15));
            // The hair flag scales the band's height, so 0 draws a zero-height rectangle and
            // leaves the face without hair.
            canvas.drawRect(f[0], f[1], f[0] + f[2], f[1] + f[3] * 0.35f * f[4], paint);
            paint.setColor(Color.rgb(40, 30, 30));
            canvas.drawCircle(f[0] + f[2] * 0.32f, f[1] + f[3] * 0.4f, f[2] * 0.08f, paint);
            canvas.drawCircle(f[0] + f[2] * 0.68f, f[1] + f[3] * 0.4f, f[2] * 0.08f, paint);
            paint.setColor(Color.rgb(190, 40, 50));
            canvas.drawRect(f[0] + f[2] * 0.3f, f[1] + f[3] * 0.72f, f[0] + f[2] * 0.7f, f[1] + f[3] * 0.8f, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the checked file holds exactly the pixels drawn; the quality
            // argument does not matter for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The row at position of a laid-out list. */
    private static View item(Activity screen, int list, int position) {
        // Rows exist only after pending layout runs on the main looper; without this,
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap on a row's tile, which these lists take as the choice. */
    private static void touch(Activity screen, int list, int position) {
        View tile = item(screen, list, position).findViewById(R.id.relation_lay);
        // Both events are at the same point, 50 ms apart; the relationship test shows a DOWN alone
        // selects nothing.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Collects matching views depth-first, in child order; a matching view's own children are not
     * searched. The birthday test's wheel and button indexes depend on this order.
     */
    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
