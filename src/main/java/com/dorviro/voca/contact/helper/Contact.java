/*
 * Models one phone contact for lookup, ranking, display and hand-off between components.
 * findContact fills a Contact from the platform PhoneLookup provider, and getBundle and fromBundle
 * copy most fields through a Bundle under "contact_"-prefixed keys. compareTo ranks contacts for
 * search results using the search term, contact counts and recency, which callers set through
 * setters. The avatar methods draw either a circle-cropped photo or a coloured circle with
 * initials. The circle bitmap and the palette colour are cached in fields on first use, so later
 * changes to photoUri or name do not change them.
 */
package com.dorviro.voca.contact.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorviro.voca.R;
import com.dorviro.voca.text.Message;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Before compareTo runs, searchTerm, timesContacted and lastTimeContacted must be set on both
 * contacts, since they are dereferenced or unboxed there; lookupKey is also read on a full tie.
 */
public class Contact implements Comparable<Contact> {

    /**
     * Filled by getPhotoCircle on its first call, at the size passed then; later calls reuse it
     * whatever size they pass.
     */
    private Bitmap photoCircleBitmap;
    private String lookupKey;
    private String name;
    private String phone;
    private String photoUri;
    private String phoneType;
    /**
     * Cached by calculateColor(String) on its first call, so the alpha passed then sticks for all
     * later calls.
     */
    private Integer color;

    public String getSearchTerm() {
        return searchTerm;
    }

    /**
     * Neither this nor timesContacted is written by getBundle or read by fromBundle; callers set
     * both through the setters.
     */
    private Long lastTimeContacted;
    private Integer timesContacted;
    private String searchTerm;
    /**
     * These four timestamps default to 0, which getLastMessage and getUpperText treat as "none".
     * They are passed to DateUtils with System.currentTimeMillis, so they are epoch milliseconds.
     */
    private long lastTextReceived = 0;
    private long lastTextSent = 0;
    private long lastOutgoingCall = 0;
    private long lastIncomingCall = 0;
    private String tag;

    /**
     * Texts paired with lastTextReceived and lastTextSent; getLastMessage picks one by comparing
     * those timestamps.
     */
    private String textIncoming = null;
    private String textSent = null;

    /**
     * Three states: null means unknown. getBundle omits the key when null, and fromBundle restores
     * null when the key is absent.
     */
    private Boolean isLastMessageRead = null;

    /**
     * Returns the boxed value, which may be null; unboxing it directly would throw.
     */
    public Boolean isLastMessageRead() {
        return isLastMessageRead;
    }

    public void setLastMessageRead(boolean lastMessageRead) {
        isLastMessageRead = lastMessageRead;
    }

    /**
     * Read by compareTo, getCoverage and getSearchTermCoverage, which all need it non-null.
     */
    public void setSearchTerm(String term){
        this.searchTerm = term;
    }

    public Integer getTimesContacted() {
        return timesContacted;
    }

    public void setTimesContacted(Integer timesContacted) {
        this.timesContacted = timesContacted;
    }

    public Long getLastTimeContacted() {
        return lastTimeContacted;
    }

    public void setLastTimeContacted(Long lastTimeContacted) {
        this.lastTimeContacted = lastTimeContacted;
    }

    /**
     * The result is never null: the name if non-empty, else the phone whenever it is non-null,
     * else "???".
     */
    public String getName() {
        if(this.name != null && this.name.length() >= 1)
            return this.name;
        else if (this.phone != null && this.phone.length() >= 0)
            return this.phone;
        return "???";
    }

    /* get a "nickname" for read out when the name has no letters */
    public String getNameForReadOut(Context context) {
        // Removes every run of non-letters. Java's \P{Alpha} treats only ASCII letters as letters
        // unless UNICODE_CHARACTER_CLASS is set, so a name written only in other scripts also ends
        // up empty here.
        String plainName = getName().replaceAll("\\P{Alpha}+", "");
        String name;
        if (plainName.length() < 1){
            String phone;
            // For example, a number-only name "+1 555-0199" has no letters, so this keeps "199"
            // and appends it to the localized nickname prefix; names of one or two characters are
            // appended whole.
            if (getName().length() > 2)
                phone= getName().substring(getName().length()-3);
            else
                phone = getName();

            name = context.getString(R.string.contact_nickname_no_name) + phone;
        }
        else {
            name = getName();
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Only the phone is set; the other reference fields stay null and the timestamps stay 0.
     */
    public Contact(String phone){
        super();
        this.phone=phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhotoUri() { return photoUri; }

    public void setPhotoUri(String photoUri) { this.photoUri = photoUri; }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public String getPhoneType() { return phoneType; }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * Null or empty phone gives null; otherwise the key is the number's last seven characters
     * after stripping separators, so different formats of one number match.
     */
    public String getUniquePhoneId(){

        if(this.phone == null || this.phone.length() < 1) {
            return null;
        }

        // For example, "+1 555-123-4567" becomes "15551234567".
        final String cleaned = this.phone.replace("-","").replace(" ","").replace("+","").replace("*","").replace("#","");

        // Caps the suffix at seven; the example above yields "1234567", and a shorter cleaned
        // number is kept whole.
        final int chars = cleaned.length() < 7 ? cleaned.length() : 7;

        return cleaned.substring(cleaned.length() - chars);
    }

    /**
     * Builds a SQL condition on an address column. It strips the same five characters as
     * getUniquePhoneId, so stored values and the key are compared in one form, and the leading %
     * makes it a suffix match.
     */
    public static String getUniquePhoneIdSql(String uniquePhone){

        if(uniquePhone != null && uniquePhone.length() > 0){
            // Single quotes are removed from the argument before it is concatenated into the
            // quoted literal.
            uniquePhone = uniquePhone.replace("'","");
        }

        return "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(address,' ', ''), '-', ''), '+', ''), '*', ''), '#', '') LIKE '%" + uniquePhone + "'";
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getLastTextReceived() {
        return lastTextReceived;
    }

    public void setLastTextReceived(long lastTextReceived) {
        this.lastTextReceived = lastTextReceived;
    }

    public long getLastTextSent() {
        return lastTextSent;
    }

    public void setLastTextSent(long lastTextSent) {
        this.lastTextSent = lastTextSent;
    }

    public long getLastOutgoingCall() {
        return lastOutgoingCall;
    }

    public void setLastOutgoingCall(long lastOutgoingCall) {
        this.lastOutgoingCall = lastOutgoingCall;
    }

    public long getLastIncomingCall() {
        return lastIncomingCall;
    }

    public void setLastIncomingCall(long lastIncomingCall) {
        this.lastIncomingCall = lastIncomingCall;
    }

    public String getTextIncoming() {
        return textIncoming;
    }

    public void setTextIncoming(String textIncoming) {
        this.textIncoming = textIncoming;
    }

    public String getTextSent() {
        return textSent;
    }

    public void setTextSent(String textSent) {
        this.textSent = textSent;
    }

    /**
     * Returns null without a bundle or phone. Missing long keys read as 0 through Bundle.getLong.
     * searchTerm, tag, timesContacted, lastTimeContacted and color are not restored.
     */
    public static Contact fromBundle(final Bundle bundle){
        if(bundle == null || bundle.getString("contact_phone") == null)
            return null;
        Contact contact = new Contact(bundle.getString("contact_phone"));
        contact.lookupKey = bundle.getString("contact_lookupKey");
        contact.name = bundle.getString("contact_name");
        contact.photoUri = bundle.getString("contact_photoUri");
        contact.phoneType = bundle.getString("contact_phoneType");
        contact.lastTextReceived = bundle.getLong("contact_lastTextReceived");
        contact.lastTextSent = bundle.getLong("contact_lastTextSent");
        contact.lastOutgoingCall = bundle.getLong("contact_lastOutgoingCall");
        contact.lastIncomingCall = bundle.getLong("contact_lastIncomingCall");
        contact.textIncoming = bundle.getString("contact_textIncoming");
        contact.textSent = bundle.getString("contact_textSent");
        // Key presence, not value, decides between false and null.
        if (bundle.containsKey("contact_is_last_message_read"))
            contact.isLastMessageRead = bundle.getBoolean("contact_is_last_message_read");
        else
            contact.isLastMessageRead = null;
        return contact;
    }

    /**
     * Float ratio of term length to displayed name length, e.g. "an" against "Anna" gives 0.5. It
     * depends on searchTerm being set.
     */
    Float getCoverage() {
        Float coverage = Float.valueOf(searchTerm.length()) / Float.valueOf(getName().length());
        return coverage;
    }


    /**
     * Equal phones give 0 before anything else. Then a contacted, fully covered contact is
     * promoted. After that come timesContacted and lastTimeContacted, both descending, a longer
     * search term first, higher coverage first, then name and lookupKey ascending.
     */
    public int compareTo(Contact another) {

        int comparison = this.phone.compareTo(another.phone);

        if (comparison == 0) {
            return 0;
        }

        // getSearchTermCoverage divides as int, so it equals 1 only when the term is at least as
        // long as the name and less than twice as long, e.g. "anna" for "Anna"; shorter terms give
        // 0.
        if (another.getSearchTermCoverage() != getSearchTermCoverage()) {
            // Only the contact with coverage 1 can win here, since the two coverages differ. A
            // contact must also have been contacted at least once to be moved ahead.
            if (another.getTimesContacted() > 0 && another.getSearchTermCoverage() == 1f) {
                return 1;
            } else if (getTimesContacted() > 0 && getSearchTermCoverage() == 1f) {
                return -1;
            }
        }

        // The operands are reversed so that more contacts sorts first.
        comparison = another.getTimesContacted().compareTo(getTimesContacted());

        if (comparison == 0) {
            comparison = another.getLastTimeContacted().compareTo(getLastTimeContacted());

            if (comparison == 0) {
                // Reversed again: longer search terms first, then larger coverage first.
                comparison = Integer.valueOf(another.searchTerm.length()).compareTo(Integer.valueOf(searchTerm.length()));

                if (comparison == 0) {
                    comparison = another.getCoverage().compareTo(getCoverage());

                    if (comparison == 0) {
                        // Final tie-breakers run in natural order: name, then lookupKey.
                        comparison = getName().compareTo(another.getName());

                        if (comparison == 0) {
                            comparison = lookupKey.compareTo(another.lookupKey);
                        }
                    }
                }
            }
        }
        return comparison;
    }

    /**
     * Looks up the number through the PhoneLookup filter URI, with the query URI-encoded as a path
     * segment, and builds a Contact from the first row only. It returns null when nothing matches.
     */
    public static Contact findContact(final Context contactContext, final String searchQuery){

        // Column indexes used below follow this projection's order, so reordering it means
        // updating each getString/getLong/getInt index.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(searchQuery));
        String[] PROJECTION = new String[] {
                ContactsContract.PhoneLookup.LOOKUP_KEY,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_URI,
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.NORMALIZED_NUMBER,
                ContactsContract.PhoneLookup.TYPE
        };
        Cursor c = contactContext.getContentResolver().query(uri,PROJECTION, null, null,null);
        Contact contact = null;

        try {
            // only the first match is used
            if (!c.moveToNext())
                return null;

            String lookupKey = c.getString(0);
            String name = c.getString(1);
            String photoUri = c.getString(2);
            long id = c.getLong(3);
            String phone = c.getString(4);
            String normalizedPhone = c.getString(5);
            // The stored type code is turned into a label resource ID, then into localized text
            // through the context.
            String phoneType = contactContext.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(c.getInt(6)));

            contact = new Contact(phone);
            contact.setLookupKey(lookupKey);
            contact.setName(name);
            contact.setPhotoUri(photoUri);
            contact.setPhoneType(phoneType);
        }
        finally {
            // Runs on the early null return too, so the cursor is closed on every path after the
            // query.
            c.close();
        }

        return contact;
    }

    /**
     * Puts null or zero before real values when ascending, and after them when isDesc is true. Two
     * non-empty values always give 0, so the caller must compare them itself. For example, (null,
     * 5, false) gives -1 and (0, 5, true) gives 1.
     */
    public int emptinessComparison(Long o1, Long o2, boolean isDesc) {
        if(o1 == o2){ return 0; }
        else if (o1 == null) {
            return !isDesc ? -1 : 1;
        } else if (o2 == null) {
            return !isDesc ? 1 : -1;
        } else if (o1 == 0) {
            return !isDesc ? -1 : 1;
        } else if (o2 == 0) {
            return !isDesc ? 1 : -1;
        }
        return 0;
    }

    /**
     * Treats a string as a number when its last character, or last two characters if it has two or
     * more, are digits. "Room 12" passes; "Anna 2" fails because of the space.
     */
    private boolean isPhoneNumber(final String phone) {
        final boolean isNumber;
        if(phone == null || phone.length() < 1) {
            isNumber = false;
        }
        else if(phone.length() == 1){
            isNumber = Character.isDigit(phone.charAt(phone.length()-1));
        }
        else
        {
            isNumber = Character.isDigit(phone.charAt(phone.length()-1)) &&
                Character.isDigit(phone.charAt(phone.length()-2));
        }
        return isNumber;
    }

    public String getInitials(){

        String rawName = getName();

        // Number-like names show the last two characters of the phone field rather than of the
        // name, e.g. "99" for "+1 555 0199". A phone of two characters or fewer leaves the whole
        // name.
        if(isPhoneNumber(rawName)){
            if(phone.length() > 2)
                rawName=phone.substring(phone.length()-2);

            return rawName;
        }
        // Splitting on single spaces yields empty parts for repeated spaces. Those parts are
        // skipped, so "anna  van dijk" gives "AV".
        String[] split = rawName.split(" ");

        String finalInitials = "";
        int iSuccessfulParts = 0;
        for(int i = 0; i < split.length; i++){
            if(split[i].length() >= 1) {
                iSuccessfulParts++;
                if(iSuccessfulParts <= 2)
                    finalInitials += split[i].substring(0, 1).toUpperCase();
                else
                    return finalInitials;
            }
        }
        return finalInitials;
    }


    /**
     * With a photo URI, returns an ImageView with the cached circle photo that fills its parent.
     * Otherwise it returns the inflated initials layout.
     */
    public View getAvatar(final Context context, Typeface typeface, Float fontSize){

        if (photoUri != null)
        {
            ImageView img = new ImageView(context);
            final Drawable photo = getPhotoCircle(context);
            img.setImageDrawable(photo);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            img.setLayoutParams(params);
            return img;
        }
        else
        {
            return getInitialsAvatar(context, typeface, fontSize);
        }
    }

    /**
     * Sized to the platform's notification large-icon height. With a photo URI the result is null
     * if the photo can't be opened or decoded, so callers must handle null.
     */
    public Bitmap getAvatarBitmap(final Context context){
        if (photoUri != null) {
            int large_icon_height = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
            return getPhotoCircleBitmap(context, large_icon_height);
        }
        else
        {
            return getInitialsAvatarBitmap(context);
        }

    }
    public Drawable getPhotoCircle(final Context context){ return getPhotoCircle(context, null);}
    /**
     * Builds the bitmap only on the first call, so resize applies only then.
     */
    public Drawable getPhotoCircle(final Context context, final Integer resize){

        if(photoCircleBitmap == null)
            photoCircleBitmap = getPhotoCircleBitmap(context, resize);

        return new BitmapDrawable(context.getResources(), photoCircleBitmap);
    }


    /**
     * Opens the content URI, decodes it, crops a centred-at-origin circle and optionally scales.
     * It returns null for no URI, a missing file or undecodable data.
     */
    public Bitmap getPhotoCircleBitmap(final Context context, final Integer resize){

        if (photoUri == null)
            return null;

        InputStream stream;
        try{
            stream = context.getContentResolver().openInputStream(Uri.parse(photoUri));
            if (stream == null)
                return null;
        } catch (FileNotFoundException e) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        try {
            stream.close();
        } catch (IOException e) {
            // Nothing more is read from it.
        }
        // A photo that can't be decoded is treated like a missing one.
        if (bitmap == null)
            return null;
        // The square side is the shorter edge. For a 640×480 photo the output is 480×480, filled
        // from the top-left 480×480 region of the source, since both rects start at 0,0.
        int minScale = Math.min(bitmap.getWidth(),bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(minScale,minScale, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, minScale, minScale);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears to transparent, then draws an opaque oval; only its alpha matters. SRC_IN then
        // keeps photo pixels only where the oval is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The decoded source is no longer needed once copied into output.
        bitmap.recycle();

        // Scales without filtering to resize×resize and recycles the unscaled circle.
        if (resize != null) {
            Bitmap bitResized = Bitmap.createScaledBitmap(output, resize, resize, false);
            output.recycle();
            output = bitResized;
        }

        return output;
    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws.
     */
    private Drawable resize(final Drawable image, final Context context, final int size) {

        Bitmap bitmapOrg = ((BitmapDrawable) image).getBitmap();

        Bitmap bitResized = Bitmap.createScaledBitmap(bitmapOrg, size, size, false);

        return new BitmapDrawable(context.getResources(), bitResized);

    }

    View getInitialsAvatar(final Context context, final Typeface typeface, Float fontSize){
        final LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null parent, the layout_ attributes of the XML root are not applied.
        final View layout = inflater.inflate(R.layout.initials_avatar, null);

        final View viewById = layout.findViewById(R.id.initials_bg);
        // The initials_avatar layout must give initials_bg a LayerDrawable background with a
        // GradientDrawable layer circle_shape. Any other shape fails the casts. mutate() gives this
        // avatar its own copy to colour.
        GradientDrawable cCircle = (GradientDrawable) ((LayerDrawable) viewById.getBackground().mutate()).findDrawableByLayerId(R.id.circle_shape);
        // The colour comes from the cached palette colour, so it matches getInitialsAvatarBitmap.
        cCircle.setColor(calculateColor());

        final TextView textView = (TextView) layout.findViewById(R.id.initials);
        textView.setText(getInitials());
        textView.setTypeface(typeface);
        if(fontSize != null)
            textView.setTextSize(fontSize);


        return layout;
    }

    /**
     * Draws a filled circle whose diameter is the notification large-icon height, with the
     * initials at 60% of that height.
     */
    Bitmap getInitialsAvatarBitmap(final Context context){

        final int large_icon_height = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);

        Bitmap b = Bitmap.createBitmap(large_icon_height, large_icon_height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        Paint bg = new Paint();
        bg.setStyle(Paint.Style.FILL);


        bg.setColor(calculateColor());
        bg.setAntiAlias(true);

        c.drawCircle(large_icon_height/2, large_icon_height/2, large_icon_height/2, bg);

        Paint textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(R.color.background_contacts));

        float textSize = large_icon_height * .6f;
        textPaint.setTextSize(textSize);

        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setAntiAlias(true);

        Typeface font = Fonts.getFont(context);

        textPaint.setTypeface(font);


        String initials = getInitials();

// Use the Paint.getTextBounds method to measure the required size for the text

        android.graphics.Rect textBounds = new android.graphics.Rect();

        textPaint.getTextBounds(initials, 0, initials.length(), textBounds);

// Calculate the left and bottom coordinates to ensure that the text will be horizontally and vertically centered.

        int x = Math.round(b.getWidth() / 2.0f);

        // The baseline sits half the text height below the centre. For example, a height of 64 and
        // text bounds 30 high give y = 47, so the glyphs span about 17 to 47 around centre 32.
        int y = Math.round((b.getHeight() + textBounds.height()) / 2.0f);

//Write the text onto the canvas' bitmap

        c.drawText(initials, x, y, textPaint);


        return b;
    }

    /**
     * Prefix "#ff" makes the palette colour fully opaque.
     */
    public int calculateColor(){
        return calculateColor("#ff");
    }

    /**
     * Contacts with a photo URI get one fixed colour. Others take the name's hash masked to six
     * hex digits. alpha must be "#" plus two hex digits for Color.parseColor.
     */
    public int calculateColorOld(final String alpha){
        int completeColor;
        if (photoUri != null) {
            completeColor = Color.parseColor(alpha+"00bcd4");
        }
        else {
            String hex = String.format(alpha+"%06X", 0xeeeeee & getName().hashCode());

            completeColor = Color.parseColor(hex);
        }

        return completeColor;
    }

    /**
     * Mirrors fromBundle key for key. The read flag is written only when known, so its absence
     * round-trips as null.
     */
    public Bundle getBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("contact_lookupKey", lookupKey);
        bundle.putString("contact_name", name);
        bundle.putString("contact_phone", phone);
        bundle.putString("contact_phoneType", phoneType);
        bundle.putString("contact_photoUri", photoUri);
        bundle.putLong("contact_lastTextReceived", lastTextReceived);
        bundle.putLong("contact_lastTextSent", lastTextSent);
        bundle.putLong("contact_lastOutgoingCall", lastOutgoingCall);
        bundle.putLong("contact_lastIncomingCall", lastIncomingCall);
        bundle.putString("contact_textIncoming", textIncoming);
        bundle.putString("contact_textSent", textSent);
        if (isLastMessageRead != null)
            bundle.putBoolean("contact_is_last_message_read", isLastMessageRead);
        return bundle;
    }

    /**
     * Return last sent or received message.
     */
    public Message getLastMessage(){
        // The newer of the two timestamps wins. Equal timestamps, including both 0, give null;
        // e.g. received 2000 and sent 1500 gives the incoming text, marked not mine.
        Message msg = new Message();

        if(lastTextReceived > lastTextSent) {
            msg.setText(textIncoming).setMine(false).setTime(lastTextReceived);
        }
        else if(lastTextReceived < lastTextSent) {
            msg.setText(textSent).setMine(true).setTime(lastTextSent);
        }
        else {
            msg = null;
        }

        return msg;
    }

    /**
     * Without a last message this shows the phone. Messages the user sent get a localized prefix.
     */
    public String getSubText(Context context) {
        if(getLastMessage() == null)
            return phone;

        if (getLastMessage().isMine())
            return context.getResources().getString(R.string.last_correspondence_sent_by_user) + getLastMessage().getText();
        else
            return getLastMessage().getText();
    }

    /**
     * Priority: a positive timesContacted count, then a positive lastTimeContacted, then the last
     * message time, else an empty string.
     */
    public String getUpperText(Context context){
        if(getTimesContacted() != null && getTimesContacted() > 0)
            return String.format(context.getString(R.string.times_contacted), getTimesContacted());
        else if(getLastTimeContacted() != null && getLastTimeContacted() > 0)
            return timeForDisplay(context, getLastTimeContacted());
        else if(getLastMessage() != null)
            return timeForDisplay(context, getLastMessage().getTime());

        return "";
    }

    public String timeForDisplay(Context context, long timeStamp){
        // Relative text such as "5 minutes ago", with minutes as the finest unit shown.
        return DateUtils.getRelativeTimeSpanString(timeStamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }



    long getTimeDelta(final long theTimeStamp){
        // Negative for past timestamps and positive for future ones.
        return theTimeStamp - System.currentTimeMillis();
    }

    float getSearchTermCoverage(){
        // The two lengths are divided as ints before widening. "ann" against "Anna" gives 0, and
        // "anna" against "Anna" gives 1.
        float coverageTermToContact = searchTerm.length() / getName().length();

        return coverageTermToContact;
    }

    /**
     * With a lookup key this opens the contact card. Without one it opens the dialer with the
     * number filled in; ACTION_DIAL does not place the call.
     */
    public void showContactDetails(Context context) {
        if(lookupKey != null) {
            Intent showContact = new Intent(Intent.ACTION_VIEW);
            Uri contactUri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_LOOKUP_URI, getLookupKey());
            showContact.setData(contactUri);
            context.startActivity(showContact);
        }
        else {
            Intent showContact = new Intent(Intent.ACTION_DIAL);
            showContact.setData(Uri.parse("tel:" + getPhone()));
            context.startActivity(showContact);
        }
    }

    /**
     * Returns the cached colour if set. Otherwise it picks from the palette by the name's hash and
     * stores the result.
     */
    public int calculateColor(String alpha) {
        if(color != null)
            return color;

        String[] colorPalette = colorPalette();

        // The remainder can be negative; Math.abs on it, not on the hash, keeps the index in
        // range. For example, a hash of -123 gives -23 and index 23.
        int paletteIndex = getName().hashCode() % colorPalette.length;

        String finalColor = colorPalette[Math.abs(paletteIndex)];
        // alpha should be "#" plus two hex digits, since palette entries carry no "#".
        if (alpha != null) {
            finalColor = alpha + finalColor;
        }

        color = Color.parseColor(finalColor);
        return color;
    }

    /**
     * Returns a new array of 50 six-digit RGB hex strings, without "#", on each call.
     */
    final static String[] colorPalette(){
        return new String[] {
                "e57373", "c62828", "f48fb1", "ad1457", "ba68c8", "9575cd", "5c6bc0", "3949ab",
                "64b5f6", "1565c0", "82b1ff", "81d4fa", "29b6f6", "0288d1", "0091ea",
                "00bcd4", "4dd0e1", "00acc1", "00838f", "006064", "00b8d4",
                "009688", "4db6ac", "00897b", "00695c", "004d40", "00bfa5",
                "4acf50", "66bb6a", "43a047", "2e7d32", "00c853",
                "8bc34a", "9ccc65", "689f38", "33691e",
                "c0ca33", "9e9d24", "827717",
                "f9a825", "f57f17",
                "ff8f00", "ffab00",
                "ff9800", "efbc00",
                "ff9100", "ff8a65", "ff7043", "bf360c", "ff6e40"
        };
    }


}
