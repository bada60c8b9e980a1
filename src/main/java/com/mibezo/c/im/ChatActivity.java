/*
 * Shows the stored conversation with toChatUsername from the EaseMob chat manager and sends typed
 * text into it. The messages field is the adapter's only data: refresh replaces it with the
 * conversation's message list, notifies the adapter and scrolls to the last row. refresh runs once
 * at creation and again after each successful send. The title falls back to the raw username when
 * Global.hxUser is null.
 */
package com.mibezo.c.im;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mibezo.c.R;
import com.mibezo.c.util.Global;
import newx.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Text chat with the user named by extra "userId" (a chat username). The callers put that user's
 * details into Global.hxUser before starting it.
 */
public class ChatActivity extends Activity {
	private String toChatUsername;
	/**
	 * Swapped for a new list on each refresh; the adapter always reads this field, so the swap and
	 * notifyDataSetChanged together update the screen.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private ListView listView;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.name)).setText(Global.hxUser != null ? Global.hxUser.nickname : toChatUsername);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(editText.getText().toString());
			}
		});
		refresh();
	}

	private void refresh() {
		// This activity registers no listener for incoming messages, so they appear only at the
		// next refresh.
		messages = EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages();
		adapter.notifyDataSetChanged();
		// With an empty conversation this passes -1.
		listView.setSelection(messages.size() - 1);
	}

	private void sendText(String content) {
		// Empty input sends nothing and leaves the editor as it is.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		// The receipt is the recipient's chat username.
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The editor is cleared only after success, so text that failed to send stays in
				// it for another try.
				editText.setText("");
				refresh();
			}

			@Override
			public void onError(int code, String error) {
				// Only a generic send_fail toast appears; the error code and text go unused.
				Utils.showToast(ChatActivity.this, getString(R.string.send_fail));
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two row layouts, so the ListView recycles received and sent rows separately and a
			// reused convertView always has the right layout.
			return 2;
		}

		/** 0: received from the other user, 1: sent. */
		@Override
		public int getItemViewType(int position) {
			// Any message whose sender is not toChatUsername, including one with a null sender,
			// counts as sent.
			return toChatUsername.equals(messages.get(position).getFrom()) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The layout is picked only when a row is first inflated; recycled rows keep
				// theirs, which holds because getItemViewType keeps the two kinds in separate
				// pools.
				convertView = LayoutInflater.from(ChatActivity.this).inflate(getItemViewType(position) == 0
						? R.layout.row_received_message : R.layout.row_sent_message, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(messages.get(position).getBody().getMessage());
			return convertView;
		}
	}
}
