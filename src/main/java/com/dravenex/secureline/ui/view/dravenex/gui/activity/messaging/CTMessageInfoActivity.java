/*
 * Shows a detail screen for one message: the message bubble at the top and the list of its
 * recipients with their statuses below. onCreate reads the message id from the launching intent
 * and loads that message from the local repository. If that fails, setup stops there. Otherwise it
 * renders the bubble (setupTargetMessage, then inflateMessageLayout, a bind method and
 * bindMessageContent), subscribes to event-bus events and submits a details request through
 * TaskDispatcher. Results come back through handleUIEvent, which posts view changes to the main
 * handler, and delivery or open events trigger a quiet reload. Listeners are removed again in
 * onDestroy.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.request.GetMessageDetailsRequest;
import app.messaging.tasks.TaskDispatcher;
import app.data.manager.MessageRepository;
import app.contacts.model2.MessageType;
import app.contacts.model3.ContactInfo;
import app.contacts.adapter.RecipientAdapter;
import app.events.EventBus;
import app.events.UiEventListener;
import app.common.util.AppPreferences;
import app.message.manager.MessageManager.AttachmentType;
import app.messages.response.AttachedFile;
import app.messages.response.ConversationMessagesResponse;
import app.log.Logger;
import app.chat.member.model.Conversation;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.component.gif.GifMovieView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.controller.manager.ScreenIntents;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.secureline.ui.view.dravenex.util.download.DownloadRequest;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloader;
import com.dravenex.secureline.ui.view.dravenex.util.download.LoadCallback;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageLoader;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageOptions;
import com.dravenex.sl2_bb.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CTMessageInfoActivity extends BaseAnimatedActivity implements UiEventListener, RecipientAdapter.RecipientListener
{
	/**
	 * Log tag for every Logger call in this class.
	 */
	private static final String TAG = CTMessageInfoActivity.class.getSimpleName();
	/**
	 * Boolean intent extra read in loadMessageFromIntent; when true, both bind methods show the
	 * lock or urgent status icon in the bubble.
	 */
	public static final String CONVERSATION_SECURE_EXTRA = "CONVERSATION_SECURE_EXTRA";
	/**
	 * View-type codes chosen in setupTargetMessage; VIEW_TYPE_UNKNOWN matches no case in
	 * inflateMessageLayout, so nothing is added to the container.
	 */
	private static final int VIEW_TYPE_UNKNOWN = -1;
	private static final int VIEW_TYPE_OUTGOING = 1;
	private static final int VIEW_TYPE_OUTGOING_ATTACHMENT = 2;
	private static final int VIEW_TYPE_INCOMING = 3;
	private static final int VIEW_TYPE_INCOMING_ATTACHMENT = 4;
	/**
	 * Long intent extra holding the local message id; a missing or negative value stops onCreate
	 * after the static setup.
	 */
	public static final String MESSAGE_ID_EXTRA = "message_id_extra";
	public static final String GROUP_CONVERSATION_EXTRA = "group_conversation_extra";
	private RecyclerView participantsList;
	private RecipientAdapter adapter;
	private ProgressBar progressBar;
	private LinearLayout targetMessageContainer;
	/**
	 * Created during field initialisation on the thread that builds the activity; event callbacks
	 * post view changes through it.
	 */
	private Handler handler = new Handler();
	private View targetMessageWrapperContainer;
	/**
	 * Message currently rendered in the bubble; replaced by a fresh repository copy each time
	 * details arrive, and its ids drive every reload.
	 */
	private Conversation message;
	private View closeButton;
	private boolean isGroupConversation;
	private boolean isConversationSecure;
	/**
	 * Chooses whether a group sender is labelled with the subject or the preview text in
	 * bindIncomingViewHolder.
	 */
	private ContactsNameFormat nameFormat;

	@Override
	public void onResponse(String tag, Object data, Object reqData) throws Exception
	{

	}

	/**
	 * Uses the same exit animation as the close button.
	 */
	@Override
	public void onBackPressed()
	{
		finishWithAnimation(0, R.anim.screen_vertical_disappear);
	}

	/**
	 * findViews must run first because every later setup step dereferences the found views. If the
	 * message can't be loaded, the screen stays open with only the close button and an empty list:
	 * no events are subscribed and no request is sent.
	 */
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_info);
		nameFormat = ContactsNameFormat.loadSaved(this);
		findViews();
		setupCloseButton();
		setupParticipantsList();
		boolean messageIsLoadedFromDb = loadMessageFromIntent();

		if (!messageIsLoadedFromDb) {
			return;
		}

		setupTargetMessage();
		subscribeToEvents();
		// Passing true shows the progress bar until a details result or failure event hides it.
		loadMessageDetails(message.getMessageId(), message.getConversationId(), true);
	}

	/**
	 * Removing the listeners stops the event bus from calling into this activity after it is
	 * destroyed.
	 */
	@Override public void onDestroy()
	{
		super.onDestroy();
		unsubscribeFromEvents();
	}

	/**
	 * Events may arrive off the main thread, so each view change here is posted through handler
	 * rather than applied directly.
	 */
	@Override
	public void handleUIEvent(String eventName, Object data)
	{
		// Converts the event name to a small code so the second switch can dispatch it; unknown
		// names map to -1 and match no case.
		int eventCode;
		switch (eventName) {
			case "EVENT_MESSAGE_DETAILS_RECEIVED":
				eventCode = 0;
				break;
			case "EVENT_MESSAGE_DETAILS_RECEIVED_FAILURE":
				eventCode = 1;
				break;
			case "EVENT_MESSAGE_DELIVERED":
				eventCode = 2;
				break;
			case "EVENT_MESSAGE_OPENED":
				eventCode = 3;
				break;
			case "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER":
				eventCode = 4;
				break;
			default:
				eventCode = -1;
				break;
		}

		switch (eventCode) {
			case 0:
				// The recipients list from the response is handed to the adapter as-is.
				final ArrayList recipients = ((ConversationMessagesResponse)data).getMessageRecipients();
				// The fresh copy is read before posting so the bubble reflects updated delivery
				// flags. If the lookup returns null, the current message and bubble are kept.
				final Conversation latestMessage = MessageRepository.getInstance().getMessageWithSender((long)(message.getMessageId()));
				handler.post(new Runnable() {
					@Override
					public void run()
					{
						adapter.onItemsLoaded(recipients);
						progressBar.setVisibility(View.GONE);

						if (latestMessage != null) {
							message = latestMessage;
							setupTargetMessage();
						}
					}
				});
				break;
			// A failed details request only hides the spinner; the adapter keeps whatever items it
			// already had.
			case 1:
				handler.post(new Runnable() {
					@Override
					public void run()
					{
						progressBar.setVisibility(View.GONE);
					}
				});
				break;
			// Delivered and opened events both carry a list of messages and share the same
			// match-and-reload check.
			case 2:
				reloadIfMessageListed(data);
				break;
			case 3:
				reloadIfMessageListed(data);
				break;
			// This event's list is checked with contains against the message id, so its elements
			// are ids rather than message objects.
			case 4:
				reloadIfContained(data);
				break;
		}
	}

	@Override
	public void onAvatarClick(long contactId, boolean isContactSecure)
	{
		startActivity(ScreenIntents.memberProfileIntent(this, contactId, isContactSecure));
	}

	/**
	 * Registered on the close button in setupCloseButton; clicks on any other view are ignored.
	 */
	@Override public void onClick(View view)
	{
		if (view.getId() == R.id.closeButton) {
			finishWithAnimation(0, R.anim.screen_vertical_disappear);
		}
	}

	private void findViews()
	{
		targetMessageContainer = (LinearLayout) findViewById(R.id.targetMessageContainer);
		targetMessageWrapperContainer = findViewById(R.id.targetMessageWrapperContainer);
		participantsList = (RecyclerView) findViewById(R.id.participantsList);
		progressBar = (ProgressBar) findViewById(R.id.progressLoadingRecipientsStatuses);
		closeButton = findViewById(R.id.closeButton);
	}

	/**
	 * Returns false when the id extra is missing (the default of -1 fails the check) or when the
	 * repository has no such message. Each failure builds a NullPointerException only to log it;
	 * nothing is thrown. The two flags are read only after the message is found, so on failure
	 * both stay false.
	 */
	private boolean loadMessageFromIntent()
	{
		Intent intent = getIntent();
		if (intent.getLongExtra(MESSAGE_ID_EXTRA, -1) < 0) {
			Exception e = new NullPointerException("Message ID is not put in extras");
			Logger.errorWithException(TAG, e.getMessage(), e);
			return false;
		}

		// The default of 0 is never used here because the check above already proved the extra is
		// present.
		message = MessageRepository.getInstance().getMessageWithSender(intent.getLongExtra(MESSAGE_ID_EXTRA, 0));

		if (message == null) {
			Exception e = new NullPointerException("Message not found in local DB");
			Logger.errorWithException(TAG, e.getMessage(), e);
			return false;
		}

		isGroupConversation = intent.getBooleanExtra(GROUP_CONVERSATION_EXTRA, false);
		isConversationSecure = intent.getBooleanExtra(CONVERSATION_SECURE_EXTRA, false);
		return true;
	}

	private void subscribeToEvents()
	{
		EventBus.getInstance().addListeners(new String[]{"EVENT_MESSAGE_DETAILS_RECEIVED", "EVENT_MESSAGE_DETAILS_RECEIVED_FAILURE", "EVENT_MESSAGE_DELIVERED", "EVENT_MESSAGE_OPENED", "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER"}, this);
	}

	private void unsubscribeFromEvents()
	{
		EventBus.getInstance().removeListeners(new String[]{"EVENT_MESSAGE_DETAILS_RECEIVED", "EVENT_MESSAGE_DETAILS_RECEIVED_FAILURE", "EVENT_MESSAGE_DELIVERED", "EVENT_MESSAGE_OPENED", "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER"}, this);
	}

	private void setupCloseButton()
	{
		closeButton.setOnClickListener(this);
	}

	/**
	 * Picks the view type from conversation type and direction. For example, an outgoing MMS gives
	 * VIEW_TYPE_OUTGOING_ATTACHMENT and an incoming SMS gives VIEW_TYPE_INCOMING; any other type
	 * stays unknown and leaves the container empty.
	 */
	private void setupTargetMessage()
	{
		int viewType = VIEW_TYPE_UNKNOWN;
		switch (message.getConversationType()) {
			case IP:
			case SMS:
				viewType = message.isOutgoing() ?
						VIEW_TYPE_OUTGOING
						: VIEW_TYPE_INCOMING;
				break;
			case MMS:
			case FILE:
				viewType = message.isOutgoing() ?
						VIEW_TYPE_OUTGOING_ATTACHMENT
						: VIEW_TYPE_INCOMING_ATTACHMENT;
				break;
		}

		// This method runs again on every details update, so the old bubble must be removed or the
		// bubbles would stack.
		if (targetMessageContainer.getChildCount() > 0) {
			targetMessageContainer.removeAllViews();
		}

		inflateMessageLayout(viewType);
	}

	/**
	 * Inflates with a null parent, so the layout params are given explicitly (full width, wrapped
	 * height), and the view is inserted at index 0.
	 */
	private void inflateMessageLayout(int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = null;
		switch (viewType) {
			case VIEW_TYPE_OUTGOING:
				view = inflater.inflate(R.layout.msg_item_outgoing, null);
				targetMessageContainer.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				bindOutgoingViewHolder(new OutgoingViewHolder(view), message);
				break;
			case VIEW_TYPE_OUTGOING_ATTACHMENT:
				view = inflater.inflate(R.layout.msg_item_outgoing_attachment, null);
				targetMessageContainer.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				bindOutgoingViewHolder(new OutgoingViewHolder(view), message);
				break;
			case VIEW_TYPE_INCOMING:
				view = inflater.inflate(R.layout.msg_item_incoming, null);
				targetMessageContainer.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				bindIncomingViewHolder(new IncomingViewHolder(view), message);
				break;
			case VIEW_TYPE_INCOMING_ATTACHMENT:
				view = inflater.inflate(R.layout.msg_item_incoming_attachment, null);
				targetMessageContainer.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				bindIncomingViewHolder(new IncomingViewHolder(view), message);
				break;
		}
	}

	/**
	 * Status is resolved in order: sent, sending or failed first, then delivered, read and deleted
	 * each overwrite the previous one, so the last true flag wins. For example, a message flagged
	 * both received and read shows the read icon and text. Failed messages skip the overrides.
	 */
	private void bindOutgoingViewHolder(RecyclerView.ViewHolder holder, Conversation mmssms)
	{
		OutgoingViewHolder h = (OutgoingViewHolder) holder;
		setOutgoingBackground(h, mmssms.isUrgent());
		// Set before content binding so the GIF download callback can confirm the holder still
		// shows this message.
		h.boundMessageId = mmssms.getId();
		Context ctx = h.messageTime.getContext();
		bindMessageContent(mmssms, h, ctx);

		// Only text messages are linkified; for attachment messages the text view shows the body
		// while its tag holds the attachment.
		if (!mmssms.getConversationType().equals(MessageType.FILE) && !mmssms.getConversationType().equals(MessageType.MMS))
		linkifyText(h.messageText);

		h.deliveryStatus.setVisibility(View.VISIBLE);
		h.messageTime.setVisibility(View.VISIBLE);

		// A message counts as sent only when it has a server message id and isn't failed;
		// otherwise the status icon and time are hidden and the text shows failed or sending.
		if (mmssms.hasMessageId() && !mmssms.isFailed()) {
			h.deliveryStatus.setImageResource(R.drawable.chat_msg_status_sent);
			h.messageTime.setText(mmssms.getLongName(ctx));
			h.deliveryStatusText.setText(R.string.deliveryStatusSent);
		} else {
			h.deliveryStatus.setVisibility(View.INVISIBLE);
			h.messageTime.setVisibility(View.INVISIBLE);
			if (mmssms.isFailed()) {
				h.deliveryStatusText.setText(R.string.deliveryStatusFailed);
			} else {
				h.deliveryStatusText.setText(R.string.deliveryStatusSending);
			}
		}

		if (!mmssms.isFailed()) {
			if (mmssms.isRecipientsReceipt()) {
				h.deliveryStatus.setImageResource(R.drawable.chat_msg_status_delivered);
				h.deliveryStatusText.setText(R.string.deliveryDeliveryDelivered);
			}
			if (mmssms.isRecipientsRead()) {
				h.deliveryStatus.setImageResource(R.drawable.chat_msg_status_read);
				h.deliveryStatusText.setText(R.string.deliveryStatusRead);
			}

			if (mmssms.isDeleted()) {
				h.deliveryStatus.setImageResource(R.drawable.ct_cancel);
				h.deliveryStatusText.setText(R.string.deliveryStatusDeleted);
			}
		}

		// The status icon (lock or urgent) is visible only in secure conversations.
		h.messageStatus.setVisibility(isConversationSecure ? View.VISIBLE : View.GONE);

		h.messageContainer.setTag(mmssms);
	}

	/**
	 * Prepends the urgent header and a space to the text and styles only the header range [0,
	 * headerLen). For example, a 6-character header gets colour, 1.1x size and bold on characters
	 * 0 to 5; the space at index 6 and the body from index 7 stay unstyled.
	 */
	private SpannableString applyUrgentStyle(Context ctx, SpannableString spannableString) {
		String urgentHeader = ctx.getString(R.string.urgentHeadOfMessageBody);
		int headerLen = urgentHeader.length();
		spannableString = new SpannableString(urgentHeader + " " + spannableString);
		spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.messageUrgentTextColor)), 0, headerLen, 0); // set color
		spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, headerLen, 0); // set size
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, headerLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// make bold
		return spannableString;
	}

	/**
	 * A mask of 0 turns off the view's own auto-linking so only the three patterns below add
	 * links. Each given string is prepended to the matched text to form the link URL, and the
	 * patterns are applied phone first, then email, then web URL.
	 */
	private void linkifyText(SecureTextView text)
	{
		text.setAutoLinkMask(0);

		Linkify.addLinks(text, Patterns.PHONE, "myphone_gen2:");
		Linkify.addLinks(text, Patterns.EMAIL_ADDRESS, "myemail_gen2:");
		Linkify.addLinks(text, Patterns.WEB_URL, "myweburl_gen2:");
	}

	/**
	 * For FILE and MMS messages, all attachment views are first hidden and their tag and listeners
	 * cleared, so the branches below show only what they need.
	 */
	private void bindMessageContent(Conversation mmssms, MessageViewHolder holder, Context ctx)
	{
		if (mmssms.getConversationType() == MessageType.FILE || mmssms.getConversationType() == MessageType.MMS) {
			holder.imageProgressBar.setVisibility(View.GONE);
			holder.gifImageView.setVisibility(View.GONE);
			holder.imageContainer.setVisibility(View.GONE);
			holder.photoAttachment.setVisibility(View.GONE);
			holder.fileIcon.setVisibility(View.GONE);
			holder.imageContainer.setTag(null);
			holder.imageContainer.setOnClickListener(null);
			holder.imageContainer.setOnLongClickListener(null);
		}

		// The text path runs for non-attachment types and also for attachment types whose
		// attachment list is empty.
		if (!(mmssms.getConversationType() == MessageType.FILE || mmssms.getConversationType() == MessageType.MMS) || mmssms.getAttachments().isEmpty()) {
			SpannableString spannableString = new SpannableString(mmssms.getBody());
			if (mmssms.isUrgent()) {
				spannableString = applyUrgentStyle(ctx, spannableString);
			}

			holder.messageText.setText(spannableString, TextView.BufferType.SPANNABLE);

			// A decodable local thumbnail is shown with a spinner unless the message has failed.
			if (mmssms.getTempImageThumb() != null) {
				Bitmap thumbnail = NativeCacheManager.getInstance().decodeFile(mmssms.getTempImageThumb());
				if (thumbnail != null) {
					holder.imageContainer.setVisibility(View.VISIBLE);
					holder.photoAttachment.setVisibility(View.VISIBLE);
					holder.photoAttachment.setImageBitmap(thumbnail);
					if (mmssms.isFailed()) {
						holder.imageProgressBar.setVisibility(View.GONE);
					} else {
						holder.imageProgressBar.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// Only the first attachment is rendered, even when the list holds more.
			final AttachedFile attach = mmssms.getAttachments().get(0);
			if (attach.getFileType() == AttachmentType.Image.ordinal()) {
				holder.imageContainer.setVisibility(View.VISIBLE);

				// A GIF is downloaded as raw bytes and played through the movie view; gifLoaded
				// lets a later bind just resume it without downloading again.
				if (BitmapUtils.isGifPath(attach.getContentType())) {
					holder.photoAttachment.setVisibility(View.GONE);
					holder.gifImageView.setVisibility(View.VISIBLE);
					if (!holder.gifLoaded) {
						holder.imageProgressBar.setVisibility(View.VISIBLE);
						// The holder is held weakly so a pending download doesn't keep it alive,
						// and both callbacks act only when the holder is still bound to this
						// message's id. On error the spinner becomes INVISIBLE, keeping its space,
						// while success sets it to GONE.
						final WeakReference<MessageViewHolder> weakHolder = new WeakReference<>(holder);

						DownloadRequest request = DownloadRequest.newBuilder().setConversationId(mmssms.getConversationId()).setFileId(attach.getFileId()).setFileName(attach.getFileName())
								.setFileType(AttachmentType.Image).build();

						FileDownloader.getInstance().loadFileBytes(holder.photoAttachment.getContext(), request, new LoadCallback() {
							@Override
							public void onError(@Nullable String error) {
								MessageViewHolder boundHolder = weakHolder.get();
								if (boundHolder != null && mmssms.getId() == boundHolder.boundMessageId) {
									boundHolder.imageProgressBar.setVisibility(View.INVISIBLE);
								}
							}

							@Override
							public void onLoaded(ByteArrayOutputStream content) {
								MessageViewHolder boundHolder = weakHolder.get();
								if (boundHolder != null && mmssms.getId() == boundHolder.boundMessageId) {
									boundHolder.imageProgressBar.setVisibility(View.GONE);
									// The bytes are wrapped in a stream for Movie.decodeStream; a
									// failure to close the stream is only logged.
									InputStream inputStream = new ByteArrayInputStream(content.toByteArray());
									boundHolder.gifImageView.setMovie(Movie.decodeStream(inputStream));
									boundHolder.gifImageView.setPaused(false);
									boundHolder.gifLoaded = true;
									try {
										inputStream.close();
									} catch (IOException ex) {
										Logger.errorWithException(TAG, "fillOutMessageContent", ex);
									}
								}
							}
						});
					} else {
						holder.gifImageView.setPaused(false);
					}
				} else {
					// Static images load by file id through ImageLoader. Outgoing messages with a
					// decodable local thumbnail use that bitmap in the options; every other case
					// uses the grey placeholder.
					holder.photoAttachment.setVisibility(View.VISIBLE);
					holder.gifImageView.setVisibility(View.GONE);
					holder.imageProgressBar.setVisibility(View.GONE);
					if (mmssms.getTempImageThumb() != null && mmssms.isOutgoing()) {
						Bitmap thumbnail = NativeCacheManager.getInstance().decodeFile(mmssms.getTempImageThumb());
						if (thumbnail != null) {
							ImageLoader.getInstance().display(holder.photoAttachment, attach.getFileId(), buildAvatarOptions(thumbnail));
						} else {
							ImageLoader.getInstance().display(holder.photoAttachment, attach.getFileId(), buildPlaceholderOptions());
						}
					} else {
						ImageLoader.getInstance().display(holder.photoAttachment, attach.getFileId(), buildPlaceholderOptions());
					}
				}
				// The container's tag carries the attachment file id as a Long.
				holder.imageContainer.setTag(Long.valueOf(attach.getFileId()));
			} else {
				// Non-image files show the local thumbnail if one decodes, else the generic file
				// icon. If the path exists but decoding returns null, neither is shown.
				if (mmssms.getTempImageThumb() != null) {
					Bitmap thumbnail = NativeCacheManager.getInstance().decodeFile(mmssms.getTempImageThumb());
					if (thumbnail != null) {
						holder.imageContainer.setVisibility(View.VISIBLE);
						holder.photoAttachment.setVisibility(View.VISIBLE);
						holder.photoAttachment.setImageBitmap(thumbnail);
					}
					holder.imageProgressBar.setVisibility(View.GONE);
				} else {
					Drawable drawable = ContextCompat.getDrawable(ctx, R.drawable.file);
					// The cast requires R.drawable.file to resolve to a BitmapDrawable.
					Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
					holder.fileIcon.setImageBitmap(bitmap);
					holder.fileIcon.setVisibility(View.VISIBLE);
				}
			}
			// The attachment rides on the text view's tag. The body is set as plain text, so the
			// urgent header and link spans aren't applied in this path.
			holder.messageText.setTag(attach);
			String body = mmssms.getBody();
			holder.messageText.setText(body);
		}
	}

	/**
	 * Options for a cacheable, non-animated load that shows the grey panorama drawable; the
	 * timestamp is set from the current message's conversation id.
	 */
	public ImageOptions buildPlaceholderOptions()
	{
		return ImageOptions
				.newBuilder()
				.setTimestamp(message.getConversationId())
				.setDrawableResId(R.drawable.ic_panorama_grey_24dp)
				.setAnimated(false)
				.setCacheable(true)
				.build();
	}

	/**
	 * Same options as buildPlaceholderOptions but with the supplied bitmap instead of a drawable
	 * resource.
	 */
	private ImageOptions buildAvatarOptions(Bitmap b)
	{
		return ImageOptions
				.newBuilder()
				.setTimestamp(message.getConversationId())
				.setBitmap(b)
				.setAnimated(false)
				.setCacheable(true)
				.build();
	}

	/**
	 * The time is always shown for incoming messages. Sender avatar and name appear only in group
	 * conversations: a secure sender's participant id goes in the first id argument with -1 in the
	 * second, and other senders get the order swapped.
	 */
	private void bindIncomingViewHolder(RecyclerView.ViewHolder holder, Conversation mmssms)
	{
		IncomingViewHolder h = (IncomingViewHolder) holder;
		setIncomingBackground(h, mmssms.isUrgent());
		h.boundMessageId = mmssms.getId();
		Context ctx = h.messageTime.getContext();
		bindMessageContent(mmssms, h, ctx);
		if (!mmssms.getConversationType().equals(MessageType.FILE) && !mmssms.getConversationType().equals(MessageType.MMS))
		linkifyText(h.messageText);
		h.messageTime.setText(mmssms.getLongName(ctx));

		if (isGroupConversation) {
			if (mmssms.getSenderType() == ContactInfo.Visibility.Secure.ordinal()) {
				AvatarManager.getInstance().showContactAvatar(h.interlocutorAvatar, mmssms.getSenderParticipantId(), -1, false, ImageSize.CONTACT_ITEM);
			} else {
				AvatarManager.getInstance().showContactAvatar(h.interlocutorAvatar, -1, mmssms.getSenderParticipantId(), false, ImageSize.CONTACT_ITEM);
			}

			// FIRST_LAST labels the sender with the subject field; any other format uses the
			// preview field.
			if (nameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
				h.interlocutorName.setText(mmssms.getSubject());
			} else {
				h.interlocutorName.setText(mmssms.getPreview());
			}
		} else {
			h.interlocutorAvatar.setVisibility(View.GONE);
			h.interlocutorName.setVisibility(View.GONE);
		}

		h.messageContainer.setTag(mmssms);
		h.interlocutorAvatar.setTag(mmssms);

		h.messageStatus.setVisibility(isConversationSecure ? View.VISIBLE : View.GONE);
	}

	/**
	 * The urgent flag switches both the bubble background and the status icon at once.
	 */
	private void setIncomingBackground(IncomingViewHolder h, boolean isUrgent)
	{
		h.messageContainer.setBackgroundResource(isUrgent
			? R.drawable.msg_incoming_urgent_background
			: R.drawable.msg_incoming_background);
		h.messageStatus.setImageResource(isUrgent
				? R.drawable.urgent
				: R.drawable.lock_icon_gray);
	}

	/**
	 * Outgoing counterpart of setIncomingBackground, with the same urgent and lock icons.
	 */
	private void setOutgoingBackground(OutgoingViewHolder h, boolean isUrgent)
	{
		h.messageContainer.setBackgroundResource(isUrgent
				? R.drawable.msg_outgoing_urgent_background
				: R.drawable.msg_outgoing_background);
		h.messageStatus.setImageResource(isUrgent
				? R.drawable.urgent
				: R.drawable.lock_icon_gray);
	}

	/**
	 * The activity is passed to the adapter both as context and as the listener that receives
	 * avatar clicks.
	 */
	private void setupParticipantsList()
	{
		LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		participantsList.setLayoutManager(llm);
		adapter = new RecipientAdapter(this, this, AppPreferences.getCachedTimestamp(this));
		participantsList.setAdapter(adapter);
	}

	/**
	 * checkSyncResult decides whether the request was submitted. If it wasn't, the spinner is
	 * hidden through the handler, because this method also runs from worker-thread reloads.
	 * Reloads pass false so an update doesn't bring the spinner back.
	 */
	private void loadMessageDetails(long messageId, long conversationId, boolean needToShowProgressBar)
	{
		if (needToShowProgressBar)
		{
			progressBar.setVisibility(View.VISIBLE);
		}

		GetMessageDetailsRequest  r = new GetMessageDetailsRequest();
		r.setConversationId(conversationId);
		r.setMessageId(messageId);
		r.setMemberId(AppPreferences.getCachedTimestamp(this));

		boolean isSubmitted = checkSyncResult(TaskDispatcher.getInstance().getMessageDetails(this, r));

		if (!isSubmitted)
		{
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Null or non-list data fails the instanceof check and is ignored. The first message whose id
	 * equals the shown one triggers a single reload and the loop stops, so duplicates cause no
	 * extra requests.
	 */
	@WorkerThread
	private void reloadIfMessageListed(@Nullable Object data)
	{
		if (data instanceof ArrayList) {
			ArrayList<Conversation> mmssms = (ArrayList<Conversation>) data;
			if (mmssms.size() > 0) {
				for (Conversation m : mmssms) {
					if (m.getMessageId() != null && m.getMessageId().equals(message.getMessageId())) {
						loadMessageDetails(message.getMessageId(), message.getConversationId(), false);
						break;
					}
				}
			}
		}
	}

	/**
	 * contains compares with equals, so the list's ids must have the same boxed type as
	 * getMessageId to match.
	 */
	@WorkerThread
	private void reloadIfContained(@Nullable Object data)
	{
		if (data instanceof ArrayList) {
			ArrayList list = (ArrayList)data;
			if (!list.isEmpty() && list.contains(message.getMessageId())) {
				loadMessageDetails(message.getMessageId(), message.getConversationId(), false);
			}
		}
	}

	/**
	 * Adds the delivery icon, delivery text and status icon that only outgoing bubbles have.
	 */
	private class OutgoingViewHolder extends MessageViewHolder {
		ImageView deliveryStatus;
		SecureTextView deliveryStatusText;
		ImageView messageStatus;

		public OutgoingViewHolder(View itemView) {
			super(itemView);

			this.deliveryStatus = (ImageView)itemView.findViewById(R.id.deliveryStatus);
			this.deliveryStatusText = (SecureTextView)itemView.findViewById(R.id.deliveryStatusText);
			this.messageStatus = (ImageView)itemView.findViewById(R.id.messageStatus);
		}
	}

	/**
	 * Adds the sender avatar and name, which bindIncomingViewHolder shows only in group
	 * conversations, plus the status icon.
	 */
	private class IncomingViewHolder extends MessageViewHolder {
		ImageView interlocutorAvatar;
		SecureTextView interlocutorName;
		ImageView messageStatus;

		public IncomingViewHolder(View itemView) {
			super(itemView);

			this.interlocutorAvatar = (ImageView)itemView.findViewById(R.id.interlocutorAvatar);
			this.interlocutorName = (SecureTextView)itemView.findViewById(R.id.interlocutorName);
			this.messageStatus = (ImageView)itemView.findViewById(R.id.messageStatus);
		}
	}

	/**
	 * Views shared by both bubble kinds. boundMessageId stays -1 until a bind method sets it, and
	 * gifLoaded records whether this holder already decoded its GIF.
	 */
	private class MessageViewHolder extends RecyclerView.ViewHolder {
		long boundMessageId = -1;
		SecureTextView messageText;
		SecureTextView messageTime;
		View messageContainer;
		ImageView photoAttachment;
		GifMovieView gifImageView;
		ProgressBar imageProgressBar;
		ImageView fileIcon;
		View imageContainer;
		boolean gifLoaded = false;

		public MessageViewHolder(View itemView) {
			super(itemView);

			this.messageText = (SecureTextView)itemView.findViewById(R.id.messageText);
			this.messageTime = (SecureTextView)itemView.findViewById(R.id.messageTime);
			this.messageContainer = itemView.findViewById(R.id.messageContainer);
			this.photoAttachment = (ImageView)itemView.findViewById(R.id.photoAttachment);
			this.gifImageView = (GifMovieView)itemView.findViewById(R.id.gifImageView);
			this.imageProgressBar = (ProgressBar)itemView.findViewById(R.id.progressBarForImage);
			this.imageContainer = itemView.findViewById(R.id.imageContainer);
			this.fileIcon = (ImageView)itemView.findViewById(R.id.fileIcon);

			// The guard keeps layouts without an image container from having these views touched;
			// when the container is present, every attachment view starts hidden and the GIF
			// starts paused.
			if (this.imageContainer != null) {
				this.fileIcon.setVisibility(View.GONE);
				this.photoAttachment.setVisibility(View.GONE);
				this.imageProgressBar.setVisibility(View.GONE);
				this.gifImageView.setVisibility(View.GONE);
				this.gifImageView.setPaused(true);
				this.imageContainer.setVisibility(View.GONE);
			}

			this.boundMessageId = -1;
		}
	}
}
