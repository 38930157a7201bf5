/*
 * Binds contacts from a data set into RecyclerView rows, each showing the name, a sub text, an
 * upper text and an avatar. The name is bold only for an unread last message, and every size grows
 * while the driving UI is on. A tap opens the text-message screen for that contact and carries
 * along plain text shared into the hosting activity. A long press on a contact with a last message
 * opens a menu to play it, show details or mute. Without a data set the list is empty.
 */
package com.dorviro.voca.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviro.voca.ActivityRecognition.ActivityRecognizer;
import com.dorviro.voca.R;
import com.dorviro.voca.analytics.SplitTest;
import com.dorviro.voca.analytics.Tracking;
import com.dorviro.voca.contact.helper.Contact;
import com.dorviro.voca.contact.helper.ContactsDataSet;
import com.dorviro.voca.contact.helper.Fonts;
import com.dorviro.voca.text.ReadMessageActivity;
import com.dorviro.voca.text.TextMessageActivity;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports 0 and onBindViewHolder binds nothing.
     */
    private ContactsDataSet mDataSet;
    private Activity context;
    /**
     * Both typefaces are loaded once in the constructor and reused for every row.
     */
    private final
    Typeface font;
    private final
    Typeface fontBold;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextViewBody;
        public TextView mTextViewFrom;
        public TextView mTextViewTime;
        public View cardView;
        public LinearLayout mAvatar;


        public ViewHolder(View v) {
            super(v);
            mTextViewBody = (TextView) v.findViewById(R.id.body);
            mTextViewFrom = (TextView) v.findViewById(R.id.from);
            mTextViewTime = (TextView) v.findViewById(R.id.time);
            cardView = v.findViewById(R.id.card_view);
            mAvatar = (LinearLayout) v.findViewById(R.id.avatar_row);
        }
    }

    /**
     * Only swaps the reference; rows change once the RecyclerView is told to refresh.
     */
    public void setNewDataSet(SmsDataSet data) {
        mDataSet = data;
    }

    public MyAdapter(Activity context, ContactsDataSet contactsDataSet) {
        this.context = context;
        this.mDataSet = contactsDataSet;
        font = Fonts.getFont(context);
        fontBold = Fonts.getFontBold(context);
    }

    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mDataSet != null) {

            holder.mTextViewBody.setTypeface(font);
            holder.mTextViewTime.setTypeface(font);
            final Contact contactItem = mDataSet.get(context, position);
            // A null read flag counts as read, so only an explicit false gives the bold name.
            if (contactItem.isLastMessageRead() == null || contactItem.isLastMessageRead())
                holder.mTextViewFrom.setTypeface(font);
            else
                holder.mTextViewFrom.setTypeface(fontBold);

            holder.mTextViewBody.setText(contactItem.getSubText(context));
            holder.mTextViewTime.setText(contactItem.getUpperText(context));


            // Driving mode sets text sizes 32/24/18 instead of 24/18/14 and a 164 instead of 124
            // pixel square avatar box, since layout params take pixels.
            if (ActivityRecognizer.showDrivingUI(context)) {
                holder.mTextViewFrom.setTextSize(32f);
                holder.mTextViewBody.setTextSize(24f);
                holder.mTextViewTime.setTextSize(18f);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(164, 164);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.mAvatar.setLayoutParams(layoutParams);
            } else {
                holder.mTextViewFrom.setTextSize(24f);
                holder.mTextViewBody.setTextSize(18f);
                holder.mTextViewTime.setTextSize(14f);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(124, 124);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.mAvatar.setLayoutParams(layoutParams);
            }


            holder.mTextViewFrom.setText(contactItem.getName());
            // A recycled holder still holds the previous contact's avatar, so it is cleared before
            // the new one is added.
            holder.mAvatar.removeAllViewsInLayout();
            holder.mAvatar.addView(contactItem.getAvatar(context, font, null));

            // Listeners are set on each bind so a recycled card acts on the contact now bound to
            // it.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = context.getIntent();

                    Intent intent = new Intent(context, TextMessageActivity.class);
                    intent.putExtras(contactItem.getBundle());

                    //If there is a pending text to send from other app,
                    //open the textmsg activity with this text included in it
                    if (
                        it != null &&
                        Intent.ACTION_SEND.equals(it.getAction()) &&
                        it.getType() != null &&
                        it.getType().equals("text/plain")) {
                        // Removing the text from the activity's intent means only the first
                        // contact tapped receives the shared text.
                        intent.putExtra("sms_body", it.getStringExtra(Intent.EXTRA_TEXT));
                        it.removeExtra(Intent.EXTRA_TEXT);
                    }
                    context.startActivity(intent);
                    SplitTest.track(context, "clicked_on_contact");
                }
            });
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed and shows no dialog when
                    // there is no last message.
                    if (contactItem.getLastMessage() == null)
                        return false;
                    else {
                        longClickDialog(contactItem);
                    }
                    return true;
                }
            });
        }
    }

    private void longClickDialog(final Contact contactItem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Choices come from a string-array resource by index: 0 plays the last message, 1 shows
        // contact details, 2 calls Tracking.trackAndToastFutureFeature.
        builder.setItems(context.getResources().getStringArray(R.array.contact_contextual_menu), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    //listen
                    case 0:
                        Intent it = new Intent(context, ReadMessageActivity.class);
                        it.putExtra("auto_play", true);
                        it.putExtras(contactItem.getLastMessage().getBundle());
                        // Added after the message bundle, so on any shared key the contact's value
                        // wins.
                        it.putExtras(contactItem.getBundle());
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                        break;
                    //contact details
                    case 1:
                        contactItem.showContactDetails(context);
                        break;
                    case 2:
                        Tracking.trackAndToastFutureFeature(context, "mute_conversation");
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();


    }


    @Override
    public int getItemCount() {
        return (mDataSet == null) ? 0 : mDataSet.size();
    }


}
