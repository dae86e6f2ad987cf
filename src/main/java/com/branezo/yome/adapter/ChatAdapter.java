/*
 * Renders a list of ChatModel messages, choosing one of two row layouts by whether the sender is
 * the current user, and animates rows in and out. getItemViewType decides the type,
 * onCreateViewHolder wraps the matching row layout inside a common parent block, and
 * onBindViewHolder fills in the text and a circular profile picture. The current-user id compared
 * against comes from Chat when the hosting activity is a Chat, and from ChatFragment otherwise.
 * ViewHolder supplies the add and remove animations used by the RecyclerView animators library.
 */
package com.branezo.yome.adapter;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.yome.Chat;
import com.branezo.yome.ChatFragment;
import com.branezo.yome.R;
import com.branezo.yome.background.Helpers;
import com.branezo.yome.beans.ChatModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

/**
 * Helps in showing chat
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    Activity activity;
    List<ChatModel> chatModels;

    public ChatAdapter(List<ChatModel> chatModels, Activity activity) {
        this.activity = activity;
        this.chatModels = chatModels;
    }

    @Override
    public ChatAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_parent_block, parent, false);
        LinearLayout parent_layout = (LinearLayout) v.findViewById(R.id.chat_block_parent);

        View chat_card;
        // Type 1 means the current user sent the message and gets the my-row layout; any other
        // type uses the admin-row layout.
        if(viewType==1){
            chat_card = View.inflate(activity, R.layout.chat_my_row, null);
        }else{
            chat_card = View.inflate(activity, R.layout.chat_admin_row, null);
        }
        // The row sits inside chat_block_parent, so the holder's cardView is the outer block and
        // the findViewById calls in onBindViewHolder search through it to reach the row's views.
        parent_layout.addView(chat_card);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }


    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        ChatModel chat = chatModels.get(position);
        // A message whose sender id matches the current user's gives 1, every other message gives
        // 0; getSenderId must be non-null for equals to be called.
        return chat.getSenderId().equals(activity instanceof Chat ? Chat.MY_USER_ID : ChatFragment.MY_USER_ID) ?1:0;
    }

    @Override
    public void onBindViewHolder(ChatAdapter.ViewHolder holder, int position) {
        ChatModel chatModel = chatModels.get(position);
        TextView chatMessage=(TextView)holder.cardView.findViewById(R.id.chat_message);
        chatMessage.setText(chatModel.getText());
        ImageView profileImage =(ImageView)holder.cardView.findViewById(R.id.user_chat_image);
        Picasso.with(activity).load(chatModel.getProfilePicUrl()).transform(new Helpers.CircleTransform()).into(profileImage);
    }

    @Override
    public int getItemCount() {
        return chatModels.size();
    }
    static class ViewHolder extends AnimateViewHolder {

        public View cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView;
        }

        @Override
        public void animateRemoveImpl(ViewPropertyAnimatorListener listener) {
            // For a 200 px row, removal slides it up 60 px while fading to transparent over 300
            // ms, then reports to the listener.
            ViewCompat.animate(itemView)
                    .translationY(-itemView.getHeight() * 0.3f)
                    .alpha(0)
                    .setDuration(300)
                    .setListener(listener)
                    .start();
        }

        @Override
        public void preAnimateAddImpl() {
            // Places the row at the same offset and transparency that removal ends with, so
            // animateAddImpl can slide it down into place and fade it in.
            ViewCompat.setTranslationY(itemView, -itemView.getHeight() * 0.3f);
            ViewCompat.setAlpha(itemView, 0);
        }

        @Override
        public void animateAddImpl(ViewPropertyAnimatorListener listener) {
            ViewCompat.animate(itemView)
                    .translationY(0)
                    .alpha(1)
                    .setDuration(300)
                    .setListener(listener)
                    .start();
        }
    }



}
