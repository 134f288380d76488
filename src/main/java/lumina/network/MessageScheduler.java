package lumina.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * Sends the messages scheduled for a gateway on its own thread, one per slot.
 * <p>
 * Slots follow one another at the gateway's message interval, counted from {@link #start()}; the
 * interval is read again for each gap. A slot serves only messages that were due at its start:
 * the first command among them, else the first scheduled. Among the messages due at a slot, a
 * later command for the same address replaces the earlier one, and a later request for the same
 * address is dropped; responses are never dropped. While the gateway is closed, every due message
 * is handed over (and fails) at once instead of waiting.
 * <p>
 * Received traffic sets the busy state: a message received less than the hysteresis period
 * (minus one interval, as arrivals are only as precise as that) after the previous one makes the
 * dispatcher busy, and two intervals of silence make it normal again.
 */
public class MessageScheduler {

	private static final String DIAG_ID = "lumina.network.MessageScheduler";

	/**
	 * Told of the state of a dispatcher: busy and normal on the dispatcher thread, stopped on the
	 * thread calling {@link MessageScheduler#stop()}.
	 */
	public static interface DispatcherStatusListener {
		void dispatcherBusy(MessageScheduler scheduler);

		void dispatcherNormal(MessageScheduler scheduler);

		void dispatcherStopped(MessageScheduler scheduler);
	}

	private final IGateway gateway;

	private final List<DispatcherStatusListener> listeners = new CopyOnWriteArrayList<DispatcherStatusListener>();

	/**
	 * Guards every field below. Never held while calling out, since a job listener called from
	 * sendMessageToInterface re-enters the scheduler.
	 */
	private final Object lock = new Object();

	/** Pending messages in scheduling order. */
	private final List<DelayedProtocolMessage> queue = new ArrayList<DelayedProtocolMessage>();

	private Thread dispatcher;

	/** Start of the next slot (System.nanoTime()). */
	private long nextSlot;

	private long lastReceived = Long.MIN_VALUE;

	private long receivedGap = Long.MAX_VALUE;

	private boolean busy;

	private final IGateway.ProtocolMessageListener trafficListener = new IGateway.ProtocolMessageListener() {
		public void messageReceived(IProtocolMessage msg) {
			synchronized (lock) {
				long now = System.nanoTime();
				receivedGap = lastReceived == Long.MIN_VALUE ? Long.MAX_VALUE : now - lastReceived;
				lastReceived = now;
				lock.notifyAll();
			}
		}

		public void messageSent(IProtocolMessage msg) {
		}
	};

	public MessageScheduler(IGateway gw) {
		gateway = gw;
	}

	public void addDispatcherListener(DispatcherStatusListener listener) {
		listeners.add(listener);
	}

	public void removeDispatcherListener(DispatcherStatusListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Starts the dispatcher thread; does nothing when it runs already. Messages due now go out
	 * at once.
	 */
	public void start() {
		synchronized (lock) {
			if (dispatcher != null) {
				return;
			}
			nextSlot = System.nanoTime();
			dispatcher = new Thread(new Runnable() {
				public void run() {
					dispatch();
				}
			}, "MessageScheduler");
			dispatcher.setDaemon(true);
			dispatcher.start();
		}
		gateway.addProtocolMessageListener(trafficListener);
	}

	/**
	 * Stops the dispatcher thread; pending messages stay queued for a later start.
	 */
	public void stop() {
		synchronized (lock) {
			if (dispatcher == null) {
				return;
			}
			dispatcher = null;
			lock.notifyAll();
		}
		gateway.removeProtocolMessageListener(trafficListener);
		for (DispatcherStatusListener l : listeners) {
			l.dispatcherStopped(this);
		}
	}

	public void schedule(IProtocolMessage message, long delayMillis) {
		schedule(new DelayedProtocolMessage(message, delayMillis));
	}

	/**
	 * Queues this very instance, due when its own delay expires.
	 */
	public void schedule(DelayedProtocolMessage message) {
		synchronized (lock) {
			queue.add(message);
			lock.notifyAll();
		}
	}

	/**
	 * Removes one pending copy of the message: the queued instance itself, else one that
	 * decorates it.
	 * 
	 * @return true if a copy was removed
	 */
	public boolean revoke(IProtocolMessage message) {
		synchronized (lock) {
			int i = indexOf(message, true);
			if (i < 0) {
				i = indexOf(message, false);
			}
			if (i >= 0) {
				queue.remove(i);
			}
			return i >= 0;
		}
	}

	/**
	 * Removes every pending copy of the message.
	 * 
	 * @return true if any was removed
	 */
	public boolean revokeAll(IProtocolMessage message) {
		synchronized (lock) {
			return queue.removeIf(d -> d == message || d.getDecoratedMessage().equals(message));
		}
	}

	private int indexOf(IProtocolMessage message, boolean itself) {
		for (int i = 0; i < queue.size(); i++) {
			DelayedProtocolMessage d = queue.get(i);
			if (itself ? d == message : d.getDecoratedMessage().equals(message)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Hands a queued message to the gateway, unless the gateway is closed.
	 * 
	 * @param message the queued {@link DelayedProtocolMessage}
	 * @return true if the gateway sent it
	 */
	protected boolean sendMessageToInterface(IProtocolMessage message) {
		return gateway.isOpen() && gateway.send(((DelayedProtocolMessage) message).getDecoratedMessage());
	}

	private void dispatch() {
		final Thread me = Thread.currentThread();
		while (true) {
			List<DelayedProtocolMessage> out = new ArrayList<DelayedProtocolMessage>();
			List<DelayedProtocolMessage> dropped = new ArrayList<DelayedProtocolMessage>();
			Boolean status = null;
			synchronized (lock) {
				if (dispatcher != me) {
					return;
				}
				long now = System.nanoTime();
				long interval = TimeUnit.MILLISECONDS.toNanos(gateway.getMessageInterval());
				long wait = Long.MAX_VALUE;

				long quiet = lastReceived + 2 * interval - now;
				boolean active = receivedGap < TimeUnit.MILLISECONDS.toNanos(gateway.getHysteresisPeriod()) - interval
						&& quiet > 0;
				if (active) {
					wait = quiet;
				}
				if (active != busy) {
					busy = active;
					status = active;
				}

				if (!queue.isEmpty()) {
					long earliest = Long.MAX_VALUE;
					for (DelayedProtocolMessage d : queue) {
						earliest = Math.min(earliest, now + d.getDelay(TimeUnit.NANOSECONDS));
					}
					// The first slot at or after the earliest due message; nextSlot itself stays, so a
					// message scheduled meanwhile for sooner is not held back to this slot.
					long slot = nextSlot;
					if (slot < earliest) {
						slot += (earliest - slot + interval - 1) / interval * interval;
					}
					if (slot > now) {
						wait = Math.min(wait, slot - now);
					} else {
						takeSlot(slot, now, out, dropped);
						nextSlot = slot + interval;
					}
				}

				if (status == null && out.isEmpty() && dropped.isEmpty()) {
					try {
						lock.wait(wait == Long.MAX_VALUE ? 0 : TimeUnit.NANOSECONDS.toMillis(wait + 999999));
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
			}

			for (DelayedProtocolMessage d : dropped) {
				Diagnostic.diagnostic(DIAG_ID, "Dropped: " + d.getDecoratedMessage());
				d.setError();
			}
			if (status != null) {
				for (DispatcherStatusListener l : listeners) {
					if (status) {
						l.dispatcherBusy(this);
					} else {
						l.dispatcherNormal(this);
					}
				}
			}
			for (DelayedProtocolMessage d : out) {
				Diagnostic.diagnostic(DIAG_ID, "Sending: " + d.getDecoratedMessage());
				sendMessageToInterface(d);
			}
		}
	}

	/**
	 * Takes from the queue what the slot starting at the given time serves, and the messages its
	 * trimming drops.
	 */
	private void takeSlot(long slot, long now, List<DelayedProtocolMessage> out, List<DelayedProtocolMessage> dropped) {
		List<DelayedProtocolMessage> due = new ArrayList<DelayedProtocolMessage>();
		for (DelayedProtocolMessage d : queue) {
			if (now + d.getDelay(TimeUnit.NANOSECONDS) > slot) {
				continue;
			}
			int twin = -1;
			for (int i = 0; i < due.size() && d.getKind() != IProtocolMessage.Kind.RESPONSE; i++) {
				DelayedProtocolMessage k = due.get(i);
				if (k.getKind() == d.getKind() && k.getNetworkAddress().equals(d.getNetworkAddress())) {
					twin = i;
				}
			}
			if (twin < 0) {
				due.add(d);
			} else if (d.getKind() == IProtocolMessage.Kind.COMMAND) {
				dropped.add(due.remove(twin));
				due.add(d);
			} else {
				dropped.add(d);
			}
		}

		if (!gateway.isOpen()) {
			out.addAll(due);
		} else if (!due.isEmpty()) {
			DelayedProtocolMessage pick = due.get(0);
			for (DelayedProtocolMessage d : due) {
				if (d.getKind() == IProtocolMessage.Kind.COMMAND) {
					pick = d;
					break;
				}
			}
			out.add(pick);
		}

		queue.removeIf(d -> holds(out, d) || holds(dropped, d));
	}

	private static boolean holds(List<DelayedProtocolMessage> list, DelayedProtocolMessage message) {
		for (DelayedProtocolMessage d : list) {
			if (d == message) {
				return true;
			}
		}
		return false;
	}
}
