/*
 * Shows the delivery details of one message. It reads the message ID from the intent, loads that
 * message from the local repository and inflates one of four message layouts (incoming or
 * outgoing, normal or urgent) into a container. It binds the text, the first attachment and the
 * delivery status into that layout, and lists per-recipient statuses in a RecyclerView. onCreate
 * must find the views, load the message, render it, register for event bus keys and then request
 * details. Detail responses refill the adapter and re-render the message; delivered, opened and
 * list-refreshed events trigger a silent re-request when they concern this message.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.activity.messaging;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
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
import app.contacts.adapter.RecipientAdapter;
import app.events.UiEventListener;
import app.chat.member.model.Conversation;
import app.message.manager.MessageManager.AttachmentType;
import app.messages.response.AttachedFile;
import app.messages.response.ConversationMessagesResponse;
import app.contacts.model3.ContactInfo;
import app.events.EventBus;
import app.common.util.AppPreferences;
import app.log.Logger;

import com.dravenex.enums.ContactsNameFormat;
import com.dravenex.enums.ImageSize;
import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.secureline.ui.view.dravenex.component.gif.GifMovieView;
import com.dravenex.secureline.ui.view.dravenex.gui.activity.BaseAnimatedActivity;
import com.dravenex.secureline.ui.view.dravenex.util.AppUtils;
import com.dravenex.secureline.ui.view.dravenex.util.avatar.AvatarManager;
import com.dravenex.secureline.ui.view.dravenex.util.cache.NativeCacheManager;
import com.dravenex.secureline.ui.view.dravenex.util.download.LoadCallback;
import com.dravenex.secureline.ui.view.dravenex.util.download.FileDownloader;
import com.dravenex.secureline.ui.view.dravenex.util.download.DownloadRequest;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageOptions;
import com.dravenex.secureline.ui.view.dravenex.util.cache2.ImageLoader;
import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.sl2_bb.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CTMessageInfoActivityOld extends BaseAnimatedActivity implements UiEventListener, RecipientAdapter.RecipientListener {

	/**
	 * Intent extra keys. MESSAGE_ID_EXTRA must hold a non-negative long or loadMessage rejects the
	 * intent; the two boolean extras default to false when absent.
	 */
	public static final String MESSAGE_ID_EXTRA = "message_id_extra";
    public static final String GROUP_CONVERSATION_EXTRA = "group_conversation_extra";
    public static final String CONVERSATION_SECURE_EXTRA = "CONVERSATION_SECURE_EXTRA";

	/**
	 * Layout selectors that refreshMessageList derives from the outgoing and urgent flags, and
	 * that the switch in inflateMessageItem consumes.
	 */
	private static final int TYPE_OUTGOING = 1;
	private static final int TYPE_OUTGOING_URGENT = 2;
	private static final int TYPE_INCOMING = 3;
	private static final int TYPE_INCOMING_URGENT = 4;

	private static final String TAG = CTMessageInfoActivityOld.class.getSimpleName();

	/**
	 * The message being shown. It is replaced on the handler's thread when a details response
	 * brings a fresher copy from the repository.
	 */
	private Conversation conversation;
	private boolean isGroupConversation;
	private boolean isConversationSecure;

	private LinearLayout messageContainer;
	private View messageWrapperContainer;
	private RecyclerView participantsList;
	private ProgressBar loadingProgress;

	private View closeButton;

	private ContactsNameFormat nameFormat;

	private RecipientAdapter recipientAdapter;

	/**
	 * Built while the activity is constructed, so it posts to that thread's looper; handleUIEvent
	 * uses it to move view updates off the thread that delivers events.
	 */
	private Handler handler = new Handler();

	@Override
	public void onClick(View v) {
		// Only the close button is handled; clicks from any other view are ignored.
		final int id = v.getId();

		if (id == R.id.closeButton) {
			finish();
		}
	}

	private void findViews() {
		messageContainer = (LinearLayout) findViewById(R.id.targetMessageContainer);
		messageWrapperContainer = findViewById(R.id.targetMessageWrapperContainer);
		participantsList = (RecyclerView) findViewById(R.id.participantsList) ;
		loadingProgress = (ProgressBar) findViewById(R.id.progressLoadingRecipientsStatuses);
		closeButton = findViewById(R.id.closeButton) ;
	}

	/**
	 * The conversation ID is passed as the timestamp, so conversation must be loaded before any
	 * binding calls this.
	 */
	private ImageOptions buildImageOptions(Bitmap bitmap) {
		return ImageOptions.newBuilder().setTimestamp(conversation.getConversationId()).
			setBitmap(bitmap).setAnimated(false).setCacheable(true).build();
	}

	/**
	 * Same options as buildImageOptions, but with a grey drawable resource instead of a decoded
	 * bitmap, for when no local thumbnail is available.
	 */
	public ImageOptions buildPlaceholderImageOptions() {
		return ImageOptions.newBuilder().setTimestamp(conversation.getConversationId()).
			setDrawableResId(R.drawable.ic_panorama_grey_24dp).setAnimated(false).setCacheable(true).build();
	}


	/**
	 * Holds the views of one inflated message item. Asynchronous callbacks compare the message ID
	 * against boundMessageId to tell whether the holder still shows the message they were started
	 * for.
	 */
	private class MessageViewHolder extends RecyclerView.ViewHolder {

		/**
		 * -1 marks a holder that no message has been bound to yet.
		 */
		long boundMessageId = -1;

		SecureTextView messageText;
		SecureTextView messageTime;
		View messageContainer;
		ImageView photoView;
		GifMovieView gifView;
		ProgressBar imageProgressBar;
		View imageContainer;
		ImageView fileIconView;
		/**
		 * Once true, later binds only resume the GIF instead of downloading it again.
		 */
		boolean movieLoaded = false;

		/**
		 * Hides every media view and pauses the GIF, so that a fresh holder shows only text until
		 * bindMessageContent decides what is visible.
		 */
		public MessageViewHolder(View itemView) {
			super(itemView);
			messageText = (SecureTextView) itemView.findViewById(R.id.messageText);
			messageTime = (SecureTextView) itemView.findViewById(R.id.messageTime);
			messageContainer = itemView.findViewById(R.id.messageContainer);
			photoView = (ImageView) itemView.findViewById(R.id.photoAttachment);
			gifView = (GifMovieView) itemView.findViewById(R.id.gifImageView);
			imageProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBarForImage);
			imageContainer = itemView.findViewById(R.id.imageContainer);

			fileIconView = (ImageView) itemView.findViewById(R.id.fileIcon);

			fileIconView.setVisibility(View.GONE);
			photoView.setVisibility(View.GONE);
			imageProgressBar.setVisibility(View.GONE);
			gifView.setVisibility(View.GONE);
			gifView.setPaused(true);
			imageContainer.setVisibility(View.GONE);
			boundMessageId = -1;
		}
	}

	/**
	 * Adds the sender avatar, the sender name and the status icon of incoming layouts.
	 */
	private class IncomingViewHolder extends MessageViewHolder {
		SecureTextView nameView;

		ImageView avatarView;
		ImageView statusView;

		public IncomingViewHolder(View itemView) {
			super(itemView);
			avatarView = (ImageView) itemView.findViewById(R.id.interlocutorAvatar);
			nameView = (SecureTextView) itemView.findViewById(R.id.interlocutorName);

			statusView = (ImageView) itemView.findViewById(R.id.messageStatus);
		}
	}

	/**
	 * Adds the delivery icon, the delivery text and the status icon of outgoing layouts.
	 */
	private class OutgoingViewHolder extends MessageViewHolder {

		ImageView deliveryStatusIcon;
		SecureTextView deliveryStatusText;
		ImageView statusView;

		public OutgoingViewHolder(View itemView) {
			super(itemView);
			deliveryStatusIcon = (ImageView) itemView.findViewById(R.id.deliveryStatus);
			deliveryStatusText = (SecureTextView) itemView.findViewById(R.id.deliveryStatusText);
			statusView = (ImageView) itemView.findViewById(R.id.messageStatus);
		}
	}

	/**
	 * The caller must pass a holder built as IncomingViewHolder, or the cast fails.
	 */
	private void bindIncomingMessage(RecyclerView.ViewHolder holder, Conversation message) {
		IncomingViewHolder viewHolder = (IncomingViewHolder) holder;
		viewHolder.boundMessageId = message.getId();
		
		Context ctx = viewHolder.messageTime.getContext();
		
		bindMessageContent(message, viewHolder, ctx);

		// Links are added after bindMessageContent has set the text, because Linkify scans the
		// text already in the view; file messages keep their text unlinked.
		if (!message.getConversationType().equals(MessageType.FILE)) {
			linkifyText(viewHolder.messageText);
		}

		// The time view shows the text returned by getLongName.
		viewHolder.messageTime.setText(message.getLongName(ctx));

		// In group chats the sender type decides which argument slot of showContactAvatar receives
		// the participant ID; the other slot gets -1.
		if (isGroupConversation) {
			if (message.getSenderType() == ContactInfo.Visibility.Secure.ordinal()) {
				AvatarManager.getInstance().showContactAvatar(viewHolder.avatarView,
					message.getSenderParticipantId(), -1L, false, ImageSize.CONTACT_ITEM);
			} else {
				AvatarManager.getInstance().showContactAvatar(viewHolder.avatarView,
					-1L, message.getSenderParticipantId(), false, ImageSize.CONTACT_ITEM);
			}

			// The saved name format picks between getSubject and getPreview for the sender name.
			if (nameFormat.equals(ContactsNameFormat.FIRST_LAST)) {
				viewHolder.nameView.setText(message.getSubject());
			} else {
				viewHolder.nameView.setText(message.getPreview());
			}
		} else {
			// Conversations that are not groups hide the avatar and the name entirely.
			viewHolder.avatarView.setVisibility(View.GONE);
			viewHolder.nameView.setVisibility(View.GONE);
		}

		// The message is stored as a tag so that code reading these views can retrieve it.
		viewHolder.messageContainer.setTag(message);
		viewHolder.avatarView.setTag(message);

		viewHolder.statusView.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets a base status first and then applies receipt, read and deleted in that order, so the
	 * last true flag wins. For example, a message both delivered and read shows read, and a
	 * deleted one shows deleted over both.
	 */
	private void   bindOutgoingMessage(RecyclerView.ViewHolder holder, Conversation message) {

		OutgoingViewHolder viewHolder = (OutgoingViewHolder) holder;
		viewHolder.boundMessageId = message.getId();
		
		Context ctx = viewHolder.messageTime.getContext();

		bindMessageContent(message, viewHolder, ctx);

		if (!message.getConversationType().equals(MessageType.FILE)) {
			linkifyText(viewHolder.messageText);
		}

		viewHolder.deliveryStatusIcon.setVisibility(View.VISIBLE);
		viewHolder.messageTime.setVisibility(View.VISIBLE);
		// A message without a server ID that has not failed gets "sending", with the icon and time
		// hidden but still taking up space; a failed one gets "failed".
		if (!message.hasMessageId() || message.isFailed()) {
			viewHolder.deliveryStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.messageTime.setVisibility(View.INVISIBLE);
			if (message.isFailed()) {
				viewHolder.deliveryStatusText.setText(R.string.deliveryStatusFailed);
			} else {
				viewHolder.deliveryStatusText.setText(R.string.deliveryStatusSending);
			}
		} else {
			viewHolder.deliveryStatusIcon.setImageResource(R.drawable.chat_msg_status_sent);
			viewHolder.messageTime.setText(message.getLongName(ctx));
			viewHolder.deliveryStatusText.setText(R.string.deliveryStatusSent);
		}

		// Failed messages skip these overrides and keep the failed text.
		if (!message.isFailed()) {
				if (message.isRecipientsReceipt()) {
					viewHolder.deliveryStatusIcon.setImageResource(R.drawable.chat_msg_status_delivered);
					viewHolder.deliveryStatusText.setText(R.string.deliveryDeliveryDelivered);
				}
				if (message.isRecipientsRead()) {
					viewHolder.deliveryStatusIcon.setImageResource(R.drawable.chat_msg_status_read);
					viewHolder.deliveryStatusText.setText(R.string.deliveryStatusRead);
				}
				if (message.isDeleted()) {
					viewHolder.deliveryStatusIcon.setImageResource(R.drawable.ct_cancel);
					viewHolder.deliveryStatusText.setText(R.string.deliveryStatusDeleted);
				}
		}

		// The status icon appears only when the intent marked the conversation as secure.
		viewHolder.statusView.setVisibility(isConversationSecure ? View.VISIBLE : View.GONE);
		viewHolder.messageContainer.setTag(message);
	}

	/**
	 * Resets every media view first, then takes one of three paths: an image attachment, another
	 * attachment with or without a thumbnail, or a plain or urgent text body.
	 */
	private void bindMessageContent(Conversation message, final MessageViewHolder holder, Context context) {
		// The download callback holds the holder only weakly. It checks that the holder still
		// exists and is still bound to the same message before touching any views.
		final WeakReference<MessageViewHolder> holderRef = new WeakReference<MessageViewHolder>(holder);
		holder.itemView.setTag(holder);
		
		holder.imageProgressBar.setVisibility(View.GONE);
		holder.gifView.setVisibility(View.GONE);
		holder.imageContainer.setVisibility(View.GONE);
		holder.photoView.setVisibility(View.GONE);
		holder.imageContainer.setTag(null);
		holder.imageContainer.setOnLongClickListener(null);

		// Only the first attachment is rendered. A file message with an empty attachment list
		// falls through to the text branch.
		if (message.getConversationType() == MessageType.FILE && !message.getAttachments().isEmpty()) {
			AttachedFile attachment = message.getAttachments().get(0);

			if (attachment.getFileType() == AttachmentType.Image.ordinal()) {
				holder.imageContainer.setVisibility(View.VISIBLE);

				if (BitmapUtils.isGifPath(attachment.getContentType())) {
					holder.photoView.setVisibility(View.GONE);
					holder.gifView.setVisibility(View.VISIBLE);

					// The download is started only while movieLoaded is false, and the progress
					// bar shows until a callback arrives.
					if (!holder.movieLoaded) {
						holder.imageProgressBar.setVisibility(View.VISIBLE);
						DownloadRequest request = DownloadRequest.newBuilder().setConversationId(message.getConversationId()).
							setFileId(attachment.getFileId()).setFileName(attachment.getFileName()).
							setFileType(AttachmentType.Image).build();

						FileDownloader.getInstance().loadFileBytes(holder.photoView.getContext(), request, new LoadCallback() {
							@Override
							public void onError(@Nullable String details) {
								MessageViewHolder viewHolder = holderRef.get();
								// On error the spinner becomes INVISIBLE rather than GONE, which
								// keeps its space in the layout.
								if (viewHolder != null && message.getId() == viewHolder.boundMessageId) {
									viewHolder.imageProgressBar.setVisibility(View.INVISIBLE);
								}
							}

							@Override
							public void onLoaded(ByteArrayOutputStream biteArray) {
								// Decodes the downloaded bytes as a Movie, starts playback and
								// sets movieLoaded, so that a later bind of this holder skips the
								// download.
								MessageViewHolder viewHolder = holderRef.get();
								if (viewHolder != null && message.getId() == viewHolder.boundMessageId) {
									viewHolder.imageProgressBar.setVisibility(View.GONE);
									final InputStream is = new ByteArrayInputStream(biteArray.toByteArray());
									viewHolder.gifView.setMovie(Movie.decodeStream(is));
									viewHolder.gifView.setPaused(false);
									viewHolder.movieLoaded = true;

									try {
										is.close();
									} catch (IOException e) {
										Logger.errorWithException(TAG, "fillOutMessageContent", e);
									}
								}
							}
						});
					} else {
						holder.gifView.setPaused(false);
					}
				} else {
					holder.photoView.setVisibility(View.VISIBLE);
					holder.gifView.setVisibility(View.GONE);
					holder.imageProgressBar.setVisibility(View.GONE);

					// Outgoing messages with a temporary thumbnail decode it locally for an
					// immediate preview. Otherwise the placeholder options are used, and
					// ImageLoader is handed the file ID.
					if (message.getTempImageThumb() != null && message.isOutgoing()) {
						final Bitmap bitmap = NativeCacheManager.getInstance().decodeFile(message.getTempImageThumb());

						if (bitmap != null) {
							ImageLoader.getInstance().display(holder.photoView, attachment.getFileId(),
								buildImageOptions(bitmap));
						} else {
                        ImageLoader.getInstance().display(holder.photoView, attachment.getFileId(),
                                    buildPlaceholderImageOptions());
						}
					} else {
						ImageLoader.getInstance().display(holder.photoView, attachment.getFileId(),
								buildPlaceholderImageOptions());
					}
				}

				// The file ID tag is cleared at the start of every bind and set again only for
				// image attachments.
				holder.imageContainer.setTag(attachment.getFileId());
			} else if (message.getTempImageThumb() != null) { // other video,etc.
				final Bitmap bitmap = NativeCacheManager.getInstance().decodeFile(message.getTempImageThumb());

				if (bitmap != null) {
					holder.imageContainer.setVisibility(View.VISIBLE);
					holder.photoView.setVisibility(View.VISIBLE);
					holder.photoView.setImageBitmap(bitmap);
				}
				holder.imageProgressBar.setVisibility(View.GONE);
			} else { // no thumb
				final Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.file)).getBitmap();

				holder.fileIconView.setImageBitmap(bitmap);
				holder.fileIconView.setVisibility(View.VISIBLE);
			}

			// The attachment is stored as a tag on the text view, and the body is shown as plain
			// text next to it.
			holder.messageText.setTag(attachment);
			String bodyString = message.getBody();
			holder.messageText.setText(bodyString);

		} else {
			// Text path: the body is wrapped in a SpannableString so that the urgent styling and
			// the later links can be attached as spans.
			SpannableString text = new SpannableString(message.getBody());

			holder.photoView.setVisibility(View.GONE);

			if (message.isUrgent()) {
				text = buildUrgentText(context, text);
			}

			holder.messageText.setText(text, TextView.BufferType.SPANNABLE);

			// A text message that carries a temporary thumbnail shows it with a spinner, unless
			// the message has failed.
			if (message.getTempImageThumb() != null) {
				final Bitmap bitmap = NativeCacheManager.getInstance().decodeFile(message.getTempImageThumb());

				if (bitmap != null) {
					holder.imageContainer.setVisibility(View.VISIBLE);
					holder.photoView.setVisibility(View.VISIBLE);
					holder.photoView.setImageBitmap(bitmap);

					if (message.isFailed()) {
						holder.imageProgressBar.setVisibility(View.GONE);
					} else {
						holder.imageProgressBar.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Builds "prefix body" from a localized prefix and styles only the prefix. For example, a
	 * six-character prefix gets the color, 1.1x size and bold spans over indices 0 to 6, while the
	 * space and the body stay unstyled.
	 */
	private SpannableString buildUrgentText(Context context, SpannableString text) {

		String prefix = context.getString(R.string.urgentHeadOfMessageBody);

		int prefixLength = prefix.length();

		// The concatenation uses the text's string value, so the result starts with no spans other
		// than the ones added below.
		String wholeBody = prefix + " " + text;

		SpannableString urgentText = new SpannableString(wholeBody);

		urgentText.setSpan(new ForegroundColorSpan(ContextCompat.
			getColor(context, R.color.messageUrgentTextColor)), 0, prefixLength, 0);

		urgentText.setSpan(new RelativeSizeSpan(1.1f), 0, prefixLength, 0);

		urgentText.setSpan(new StyleSpan(Typeface.BOLD), 0, prefixLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return urgentText;
	}

    /**
     * Called from the recipient adapter; opens the conversation chooser for the tapped recipient,
     * passing false as the last flag.
     */
    @Override
    public void onAvatarClick(long deliveredFor, boolean isGroup) {
        AppUtils.openConversationChoosing(this, deliveredFor, isGroup, false);
    }

	/**
	 * The views must exist before the listeners and the adapter are attached, and the message must
	 * load before anything reads conversation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceStatus) {
		super.onCreate(savedInstanceStatus);

		setContentView(R.layout.activity_message_info);

		nameFormat = ContactsNameFormat.loadSaved(this);

		findViews();
		setupListeners();
		setupRecyclerView();

		// If no message loads, onCreate returns before rendering, registering for events or
		// sending a request, leaving the views empty.
		if (!loadMessage()) {
			return;
		}

		refreshMessageList();
		registerEvents();

		// Only this first request shows the progress bar; requests triggered by events run
		// silently.
		requestMessageDetails(conversation.getMessageId(), conversation.getConversationId(), true);
	}

	@Override
	public void onDestroy() {
		// Stops event bus callbacks to this activity once it is destroyed.
		super.onDestroy();
		unregisterEvents();
	}

	/**
	 * Returns false, after logging, when the ID extra is missing or negative, or when the
	 * repository has no such message. The boolean extras are read only on success.
	 */
	private boolean loadMessage() {
		Intent intent = getIntent();
		// The -1 default makes a missing extra fail this check; an ID of 0 passes.
		if (intent.getLongExtra(MESSAGE_ID_EXTRA, -1) >= 0) {
			conversation = MessageRepository.getInstance().getMessageWithSender(intent.getLongExtra(MESSAGE_ID_EXTRA, 0));
			if (conversation == null) {
				RuntimeException e = new NullPointerException("Message not found in local DB");
				Logger.errorWithException(TAG, "Message not found in local DB", e);
				return false;
			}
            isGroupConversation = intent.getBooleanExtra(GROUP_CONVERSATION_EXTRA, false);
            isConversationSecure = intent.getBooleanExtra(CONVERSATION_SECURE_EXTRA, false);
        } else {
			RuntimeException e = new NullPointerException("Message ID is not put in extras");
			Logger.errorWithException(TAG, "Message ID is not put in extras", e);
			return false;
		}

		return true;
	}

	/**
	 * Picks one of four layouts from the urgent and outgoing flags; for example, an urgent
	 * outgoing message gives TYPE_OUTGOING_URGENT. The container is cleared first so that a
	 * refresh replaces the item instead of stacking a second one.
	 */
	private void refreshMessageList() {
		int type;
		if (conversation.isUrgent()) {
			type = conversation.isOutgoing() ? TYPE_OUTGOING_URGENT : TYPE_INCOMING_URGENT;
		} else {
			type = conversation.isOutgoing() ? TYPE_OUTGOING : TYPE_INCOMING;
		}

		// An empty container, as on the first call, skips the removal.
		if (messageContainer.getChildCount() > 0) {
			messageContainer.removeAllViews();
		}

		inflateMessageItem(type);
	}

	/**
	 * Inflates with a null parent and supplies MATCH_PARENT by WRAP_CONTENT parameters explicitly.
	 * Each call builds a new holder, so movieLoaded starts false and a GIF is fetched again on
	 * every refresh.
	 */
	private void inflateMessageItem(int type) {
		LayoutInflater inflater = LayoutInflater.from(this);
		switch (type) {
			case TYPE_OUTGOING: {
				View v = inflater.inflate(R.layout.msg_item_outgoing_old, null);
				// Index 0 places the item at the top of the container.
				messageContainer.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				bindOutgoingMessage(new OutgoingViewHolder(v), conversation);
				break;
			}
			case TYPE_OUTGOING_URGENT: {
				View v = inflater.inflate(R.layout.msg_item_outgoing_urgent_old, null);
				messageContainer.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				bindOutgoingMessage(new OutgoingViewHolder(v), conversation);
				break;
			}
			case TYPE_INCOMING: {
				View v = inflater.inflate(R.layout.msg_item_incoming_old, null);
				messageContainer.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				bindIncomingMessage(new IncomingViewHolder(v), conversation);
				break;
			}
			case TYPE_INCOMING_URGENT: {
				View v = inflater.inflate(R.layout.msg_item_incoming_urgent_old, null);
				messageContainer.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				bindIncomingMessage(new IncomingViewHolder(v), conversation);
				break;
			}
		}
	}

	/**
	 * A vertical list of recipients. The adapter receives this activity as both the context and
	 * the RecipientListener for avatar clicks.
	 */
	private void setupRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		participantsList.setLayoutManager(layoutManager);

		// getCachedTimestamp supplies the same value that requestMessageDetails sends as the
		// member ID.
		recipientAdapter = new RecipientAdapter(this, this, AppPreferences.getCachedTimestamp(this));
		participantsList.setAdapter(recipientAdapter);
	}

	/**
	 * Handles delivered and opened events. If any Conversation in the list has this message's ID,
	 * it re-requests the details once, without the progress bar, and stops at the first match. A
	 * DTO that is not a list, or an empty list, is ignored; every element must be a Conversation,
	 * or the cast throws.
	 */
	@WorkerThread
	private void onMessageDetailsReceived(@Nullable Object receivedDto) {
		final ArrayList recipients;

		if (receivedDto instanceof ArrayList) {
			recipients = (ArrayList) receivedDto;

			if (recipients.size() > 0) {
				for (Object msg : recipients) {
					Conversation message = (Conversation) msg;

					// A message without an ID is skipped rather than compared.
					if (message.getMessageId() != null && message.getMessageId().
                        equals(conversation.getMessageId())) {
						requestMessageDetails(conversation.getMessageId(), conversation.getConversationId(), false);
						return;
					}
				}
			}
		}
	}

	/**
	 * Handles list refresh events: the DTO is a list of changed message IDs, and a silent details
	 * request is sent only if it contains this message's ID.
	 */
	@WorkerThread
	private void onMessageListRefreshed(@Nullable Object receivedDto) {
		final ArrayList changedMessageIds;

		if (receivedDto instanceof ArrayList) {
			changedMessageIds = (ArrayList) receivedDto;

			// contains relies on equals, so the list elements must have the same type that
			// getMessageId returns.
			if (!changedMessageIds.isEmpty() && changedMessageIds.contains(conversation.getMessageId())){
				requestMessageDetails(conversation.getMessageId(), conversation.getConversationId(), false);
			}
		}
	}

	/**
	 * Maps the five event bus keys to the case numbers in handleUIEvent; any other key gives -1,
	 * which matches no case.
	 */
	private int getEventType(String key) {
		int eventType = -1;
		switch (key) {
			case "EVENT_MESSAGE_DETAILS_RECEIVED": {
				eventType = 0;
				break;
			}
			case "EVENT_MESSAGE_DETAILS_RECEIVED_FAILURE": {
				eventType = 1;
				break;
			}
			case "EVENT_MESSAGE_DELIVERED": {
				eventType = 2;
				break;
			}
			case "EVENT_MESSAGE_OPENED": {
				eventType = 3;
				break;
			}
			case "EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER": {
				eventType = 4;
				break;
			}
		}

		return eventType;
	}

	/**
	 * Left empty; this screen reacts only to handleUIEvent.
	 */
	@Override
	public void onResponse(String eventKey, Object responseCode, Object receivedDto) throws Exception {

	}

	/**
	 * May run off the main thread, so every view change is posted to handler; the other branches
	 * only send requests and touch no views.
	 */
	@Override
	public void handleUIEvent(String key, Object receivedDto) {
		final int eventType = getEventType(key);
		final ArrayList recipients;


		switch (eventType) {
			case 0: {
				// A detail response must carry a ConversationMessagesResponse. The message is
				// re-read from the repository on the calling thread before posting.
				ConversationMessagesResponse response = (ConversationMessagesResponse) receivedDto;
				recipients = response.getMessageRecipients();
				final Conversation refreshedMessage = MessageRepository.getInstance().
					getMessageWithSender(conversation.getMessageId());
                // The recipient list always updates. The shown message is replaced and redrawn
                // only if the repository still returns it; otherwise the previous copy stays.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recipientAdapter.onItemsLoaded(recipients);
                        loadingProgress.setVisibility(View.GONE);

                        if (refreshedMessage != null) {
                            conversation = refreshedMessage;
                            refreshMessageList();
                        }
                    }
                });
				break;
			}
			// On failure the spinner is only hidden; the list keeps whatever it held before.
			case 1: {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgress.setVisibility(View.GONE);
                    }
                });
				break;
			}
			// Delivered and opened events take the same path.
			case 2: {
				onMessageDetailsReceived(receivedDto);

				break;
			}
			case 3: {
				onMessageDetailsReceived(receivedDto);
				break;
			}
			case 4: {
				onMessageListRefreshed(receivedDto);
				break;
			}
		}
	}

	/**
	 * The progress bar is shown only when asked and is hidden again by the success or failure
	 * branch of handleUIEvent.
	 */
	private void requestMessageDetails(long messageId, long conversationId, boolean showProgressBar) {
	    if (showProgressBar) {
	    	loadingProgress.setVisibility(View.VISIBLE);
		}

		GetMessageDetailsRequest request = new GetMessageDetailsRequest();
		request.setConversationId(conversationId);
		request.setMessageId(messageId);
		request.setMemberId(AppPreferences.getCachedTimestamp(this));

		// This activity is passed as the first argument along with the request.
		TaskDispatcher.getInstance().getMessageDetails(this, request);
	}

	private void setupListeners() {
		closeButton.setOnClickListener(this);
	}

	/**
	 * Turns phone numbers, email addresses and web URLs into links with the given scheme strings,
	 * instead of the view's automatic linking.
	 */
	private void linkifyText(SecureTextView messageView) {
		// Clearing the auto-link mask keeps the view's own link detection from replacing these
		// spans.
		messageView.setAutoLinkMask(0);

		// Linkify prepends the scheme to each matched text that does not already start with it.
		Linkify.addLinks(messageView, Patterns.PHONE, "myphone_gen2:");
		Linkify.addLinks(messageView, Patterns.EMAIL_ADDRESS, "myemail_gen2:");
		Linkify.addLinks(messageView, Patterns.WEB_URL, "myweburl_gen2:");
	}

	/**
	 * Must list the same five keys as registerEvents and getEventType, so that no listener is left
	 * behind.
	 */
	private void unregisterEvents() {
		EventBus.getInstance().removeListeners(new String[] {
			"EVENT_MESSAGE_DETAILS_RECEIVED",
			"EVENT_MESSAGE_DETAILS_RECEIVED_FAILURE",
			"EVENT_MESSAGE_DELIVERED",
			"EVENT_MESSAGE_OPENED",
			"EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER"
		}, this);

	}

	/**
	 * Subscribes to the five keys that getEventType recognizes; called only after the message has
	 * loaded.
	 */
	private void registerEvents() {
		EventBus.getInstance().addListeners(new String[]{
			"EVENT_MESSAGE_DETAILS_RECEIVED",
			"EVENT_MESSAGE_DETAILS_RECEIVED_FAILURE",
			"EVENT_MESSAGE_DELIVERED",
			"EVENT_MESSAGE_OPENED",
			"EVENT_MESSAGE_LIST_REFRESHED_FOR_CURR_MEMBER"
		}, this);
	}
}
