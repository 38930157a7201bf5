/*
 * Feeds a RecyclerView with one conversation's messages. Each row shows a timestamp and either an
 * outgoing bubble, or an incoming bubble in the contact's color with the contact's avatar. Tapping
 * or long-pressing a bubble opens a dialog that copies the text or deletes the message from both
 * the SMS provider and the backing list, and then redraws the whole list. The adapter keeps a
 * reference to the caller's list rather than a copy, so removals made here also show up in the
 * caller's list.
 */
package com.dorviro.voca.text;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorviro.voca.R;
import com.dorviro.voca.contact.helper.Contact;
import com.dorviro.voca.contact.helper.Fonts;

import java.util.List;

public class MessageThreadAdapter extends RecyclerView.Adapter<MessageThreadAdapter.ViewHolder> {
    private Context context;
    private List<Message> messages;
    /**
     * Every incoming row takes its color, avatar and details from this one contact.
     */
    private Contact contact;
    /**
     * Loaded once in the constructor and applied to the three text views of every bound row.
     */
    private final Typeface font;

    /**
     * Caches the child views of each inflated row, so binding does not search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTimeView;
        public TextView mIncomingTextView;
        public TextView mOutgoingTextView;
        public LinearLayout mAvatarImageView;
        public ViewGroup mMessageThreadBackground;

        public ViewHolder(View v) {
            super(v);
            mTimeView = (TextView) v.findViewById(R.id.time);
            mIncomingTextView = (TextView) v.findViewById(R.id.incoming_text);
            mOutgoingTextView = (TextView) v.findViewById(R.id.outgoing_text);
            mAvatarImageView = (LinearLayout) v.findViewById(R.id.message_avatar);
            mMessageThreadBackground = (ViewGroup) v.findViewById(R.id.message_thread_background);
        }
    }

    MessageThreadAdapter(Context context, List<Message> messages, Contact contact) {
        this.context = context;
        this.messages = messages;
        this.contact = contact;
        font = Fonts.getFont(context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The typeface is set again on each bind because rows are recycled.
        holder.mIncomingTextView.setTypeface(font);
        holder.mOutgoingTextView.setTypeface(font);
        holder.mTimeView.setTypeface(font);
        final Message message = messages.get(position);
        holder.mTimeView.setText(message.getTimeForDisplay(context));
        // New listeners are created on every bind, so a recycled bubble acts on the message it now
        // shows and not the previous one.
        holder.mIncomingTextView.setOnClickListener(new ContextualMenu(message));
        holder.mOutgoingTextView.setOnClickListener(new ContextualMenu(message));
        holder.mIncomingTextView.setOnLongClickListener(new ContextualMenu(message));
        holder.mOutgoingTextView.setOnLongClickListener(new ContextualMenu(message));

        // Each branch sets the visibility of both bubbles and the avatar, because a recycled row
        // keeps whatever state the previous message left. isMine is unboxed here and must not be
        // null.
        if (message.isMine()) {
            holder.mOutgoingTextView.setVisibility(View.VISIBLE);
            holder.mOutgoingTextView.setText(message.getText());
            holder.mIncomingTextView.setVisibility(View.GONE);
            // Clears any avatar view left in a recycled row by an earlier incoming message.
            holder.mAvatarImageView.removeAllViewsInLayout();
            holder.mAvatarImageView.setVisibility(View.GONE);
        } else {
            holder.mIncomingTextView.setVisibility(View.VISIBLE);
            holder.mIncomingTextView.setText(message.getText());
            // The incoming bubble's background must be a LayerDrawable with a GradientDrawable
            // layer whose id is incoming_text_bg_shape, or these casts fail.
            LayerDrawable incomingShape = (LayerDrawable)(holder.mIncomingTextView.getBackground());
            GradientDrawable bgColorShape = ((GradientDrawable)incomingShape.findDrawableByLayerId(R.id.incoming_text_bg_shape));
            bgColorShape.setColor(contact.calculateColor("#ff"));

            holder.mOutgoingTextView.setVisibility(View.GONE);
            holder.mAvatarImageView.setVisibility(View.VISIBLE);
            // The old avatar is removed before a new one is added, so a recycled row does not
            // collect several avatars.
            holder.mAvatarImageView.removeAllViewsInLayout();
            holder.mAvatarImageView.addView(contact.getAvatar(context,font,24f));
            holder.mAvatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contact.showContactDetails(context);
                }
            });
        }
    }

    private class ContextualMenu implements View.OnClickListener, View.OnLongClickListener {
        private Message message;

        ContextualMenu(Message message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            click(v);
        }

        /**
         * The index order must match R.array.message_contextual_menu: 0 copies the clicked text
         * and 1 deletes, from the SMS provider and from this list. v must be a TextView.
         */
        void click(final View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(context.getResources().getStringArray(R.array.message_contextual_menu), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Any index other than 0 or 1 falls through with no action.
                    switch (which) {
                        case 0:
                            ClipboardManager clipboard = (ClipboardManager)
                                    context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("simple text", ((TextView) v).getText());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(context,context.getString(R.string.copy_approval),  Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            message.deleteFromAndroidDB(context);
                            // Message does not override equals, so this removes the exact instance
                            // that was bound. notifyDataSetChanged then rebinds every row, not
                            // just the removed one.
                            messages.remove(message);
                            notifyDataSetChanged();
                            break;
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean onLongClick(View v) {
            click(v);
            // Returning true consumes the long press, so a click is not also delivered and the
            // dialog opens only once.
            return true;
        }
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so it reflects the size after any removal.
        return messages.size();
    }
}
