/*
 * Routes named events to callbacks registered under each event name, through one lazily created
 * instance. Listeners and stored payloads sit in two Hashtables keyed by event name. Each value is
 * an array that is replaced rather than edited in place. A dispatch first delivers the caller's
 * data to the listeners, then delivers again each payload stored for that event, with the same
 * error. Callbacks registered under a null event name receive every event.
 */
package com.dravenex.secureline.ui.controller.manager.events;

import com.dravenex.sl2_bb.MainAppManager;

import java.util.Hashtable;

public class AccountEventBus {
	/**
	 * Created on first use by getInstance or dispatchEvent; every static dispatch method goes
	 * through it.
	 */
	private static AccountEventBus instance;

	/**
	 * Key for listeners added with a null event name; notifyListeners calls these for every event.
	 */
	private static final String GENERAL_EVENT = "EVENT_GENERAL";

	public static final String APPLICATION_AUTHORIZED_EVENT = "EVENT_APPLICATION_AUTHORIZED";
	public static final String AUTH_TOKEN_RECEIVED_EVENT = "EVENT_AUTH_TOKEN_RECEIVED";
	public static final String AUTH_TOKEN_RECEIVED_FAILURE_EVENT = "EVENT_AUTH_TOKEN_RECEIVED_FAILURE";
	public static final String APPLICATION_LOCKED_EVENT = "EVENT_APPLICATION_LOCKED";
	public static final String ANDROID_CONTEXT_CHANGED_EVENT = "EVENT_ANDROID_CONTEXT_CHANGED";

	public static final String MSG_LOADED_EVENT = "EVENT_MSG_LOADED";
	public static final String NEW_MSG_ARRIVED_EVENT = "EVENT_NEW_MSG_ARRIVED";
	public static final String MSG_UPDATED_EVENT = "EVENT_MSG_UPDATED";
	public static final String MSG_DELETED_EVENT = "EVENT_MSG_DELETED";

	public static final String CALL_UPDATED_EVENT = "EVENT_CALL_UPDATED";
	public static final String CALL_REROUTED_CALLING_MBN_EVENT = "EVENT_CALL_REROUTED_CALLING_MBN";
	public static final String CALL_CLOSE_INCOMING_SCREEN_EVENT = "EVENT_CALL_CLOSE_INCOMING_SCREEN";

	public static final String CONFERENCE_UPDATED_EVENT = "EVENT_CONFERENCE_UPDATED";
	public static final String CONFERENCE_JOINER_ANSWERED_EVENT = "EVENT_CONFERENCE_JOINER_ANSWERED";
	public static final String CONFERENCE_JOINER_NOT_ANSWERED_EVENT = "EVENT_CONFERENCE_JOINER_NOT_ANSWERED";
	public static final String CONFERENCE_UPDATED_REDELIVERED_EVENT = "EVENT_CONFERENCE_UPDATED_REDELIVERED";
	public static final String CALL_DISCONNECTED_EVENT = "EVENT_CALL_DISCONNECTED";

	public static final String ACCOUNT_REGISTERED_EVENT = "EVENT_ACCOUNT_REGISTERED";
	public static final String ACCOUNT_UNREGISTERED_EVENT = "EVENT_ACCOUNT_UNREGISTERED";
	public static final String ACCOUNT_FAILURE_EVENT = "EVENT_ACCOUNT_FAILURE";
	public static final String ACCOUNT_INPROGRESS_EVENT = "EVENT_ACCOUNT_INPROGRESS";

	/**
	 * Event name to Object[] of stored payloads. It is null until the first addPayload and again
	 * after clearPayloads, so each reader checks for null first.
	 */
	private Hashtable payloads;
	/**
	 * Event name to ConversationCallback[]. Add and remove put a new array in place of the old
	 * one, so a dispatch loop keeps walking the array it already read.
	 */
	private final Hashtable listeners = new Hashtable();

	private AccountEventBus() {

	}

	/**
	 * Callbacks run on the caller's thread before this returns. Example: with payloads {p1, p2}
	 * stored for an event, one call reaches each matching listener three times, with data, then
	 * p1, then p2.
	 */
	public static void dispatchEvent(String event, Object data, Object error) {
		// getInstance sets instance as a side effect, so its return value is not needed here.
		if (instance == null)
			getInstance();

		instance.notifyListeners(event, data, error);

		if (instance.payloads != null) {
			Object[] _datas = (Object[]) instance.payloads.get(event);

			if (_datas != null) {
				for (int i = 0; i < _datas.length; i++) {
					instance.notifyListeners(event, _datas[i], error);
				}
			}

		}

	}

	/**
	 * publish, post, dispatch and notifyEvent are plain aliases of dispatchEvent.
	 */
	public static void publish(String event, Object data, Object error) {
		dispatchEvent(event, data, error);
	}

	public static void post(String event, Object data, Object error) {
		dispatchEvent(event, data, error);
	}

	public static void dispatch(String event, Object data, Object error) {
		dispatchEvent(event, data, error);
	}

	public static void notifyEvent(String event, Object data, Object error) {
		dispatchEvent(event, data, error);
	}

	/**
	 * Drops the stored payloads only; registered listeners stay.
	 */
	public static void clearSubscribers() {
		getInstance().clearPayloads();
	}

	public void register(String event, ConversationCallback listener) {
		addListener(event, listener);
	}

	public void unregister(String event, ConversationCallback listener) {
		removeListener(event, listener);
	}

	private void notifyListeners(String event, Object data, Object error) {
		// notify listeners
		ConversationCallback[] _listeners = (ConversationCallback[]) listeners
				.get(GENERAL_EVENT);

		if (_listeners != null && _listeners.length > 0) {
			for (int i = 0; i < _listeners.length; i++) {
				ConversationCallback listener = _listeners[i];

				if (listener != null) {
					// An exception from one callback is swallowed, so the rest of the array still
					// runs.
					try {
						listener.onResponse(event, data, error);
					} catch (Exception e) {
					}
				}
			}

		}

		// Skipped when the event is the general key itself, since those listeners were just called
		// above; without this check they would run twice.
		if (event.compareTo(GENERAL_EVENT) != 0) {
			_listeners = (ConversationCallback[]) listeners.get(event);

			if (_listeners != null && _listeners.length > 0) {
				for (int i = 0; i < _listeners.length; i++) {
					ConversationCallback listener = _listeners[i];

					if (listener != null) {
						try {
							listener.onResponse(event, data, error);
						} catch (Exception e) {
						}
					}
				}

			}

		}

	}

	public static AccountEventBus getInstance() {
		if (instance == null) {
			instance = new AccountEventBus();
			// The new instance is also written to MainAppManager.eventBus, once, when it is
			// created.
			MainAppManager.eventBus = instance;
		}

		return instance;
	}

	public void addListener(String event, ConversationCallback listener) {
		if (listener == null) {
			return;
		}

		// A null event registers the listener for all events.
		if (event == null) {
			event = AccountEventBus.GENERAL_EVENT;
		}

		Object obj = listeners.get(event);

		ConversationCallback[] _listeners = (ConversationCallback[]) obj;
		if (_listeners == null) {
			listeners.put(event, new ConversationCallback[] { listener });
		} else {
			// Matches use equals(), so a listener already present under this event is not added
			// twice.
			for (int i = 0; i < _listeners.length; i++) {
				if (_listeners[i] != null && listener.equals(_listeners[i])) {
					return;
				}
			}

			// Copies into an array one longer and puts that back; the old array stays untouched
			// for any loop already iterating it.
			ConversationCallback[] _tmp = new ConversationCallback[_listeners.length + 1];
			System.arraycopy(_listeners, 0, _tmp, 0, _listeners.length);
			_tmp[_listeners.length] = listener;
			listeners.put(event, _tmp);
		}
	}

	/**
	 * Unlike listeners, payloads may repeat: adding the same data twice stores two entries and
	 * delivers it twice per dispatch.
	 */
	public void addPayload(String event, Object data) {
		if (payloads == null) {
			payloads = new Hashtable();
		}

		Object[] _datas = (Object[]) payloads.get(event);

		if (_datas == null) {
			payloads.put(event, new Object[] { data });
		} else {
			Object[] _tmp = new Object[_datas.length + 1];
			System.arraycopy(_datas, 0, _tmp, 0, _datas.length);
			_tmp[_datas.length] = data;

			payloads.put(event, _tmp);
		}
	}

	public void clearPayloads() {
		payloads = null;
	}

	public void removeListener(String event, ConversationCallback listener) {
		if (listener == null) {
			return;
		}

		if (event == null) {
			event = AccountEventBus.GENERAL_EVENT;
		}

		ConversationCallback[] _listeners = (ConversationCallback[]) listeners
				.get(event);

		if (_listeners != null && _listeners.length > 0) {
			// Two passes: mark matches by equals(), then copy the unmarked ones. Example: [a, b,
			// a] minus a gives count 2 and a new [b]. If every entry matches, an empty array stays
			// stored under the key.
			int count = 0;
			boolean[] _found = new boolean[_listeners.length];

			for (int i = 0; i < _listeners.length; i++) {
				if (_listeners[i] != null && listener.equals(_listeners[i])) {
					_found[i] = true;
					count++;
				} else {
					_found[i] = false;
				}

			}

			if (count > 0) {
				ConversationCallback[] _tmp = new ConversationCallback[_listeners.length
						- count];
				int index = 0;

				for (int i = 0; i < _listeners.length; i++) {
					if (_found[i] == false) {
						_tmp[index] = _listeners[i];
						index++;
					}
				}

				listeners.put(event, _tmp);
			}

		}

	}

	/**
	 * Drops every payload of this event at once; other events keep theirs.
	 */
	public void removePayloads(String event) {
		if (payloads == null)
			return;

		payloads.remove(event);
	}

	/**
	 * Entries are matched by reference, not equals(). Every matching entry is removed, and the key
	 * is dropped when none remain. Nothing changes when data is not stored for the event.
	 */
	public void removePayload(String event, Object data) {
		if (payloads == null)
			return;

		Object[] _datas = (Object[]) payloads.get(event);
		if (_datas == null)
			return;

		int count = 0;
		for (int i = 0; i < _datas.length; i++) {
			if (_datas[i] == data)
				count++;
		}

		if (count == 0)
			return;

		if (_datas.length == count) {
			payloads.remove(event);
			return;
		}

		Object[] _tmp = new Object[_datas.length - count];
		int index = 0;

		for (int i = 0; i < _datas.length; i++) {
			Object obj = _datas[i];

			// index < _tmp.length keeps each write inside the new array, which is sized from the
			// same reference count. Example: [x, y, x] minus x gives count 2 and _tmp [y].
			if (obj != data && index < _tmp.length) {
				_tmp[index] = _datas[i];
				index++;
			}

		}

		payloads.put(event, _tmp);
	}

}
