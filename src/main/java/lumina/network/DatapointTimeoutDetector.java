package lumina.network;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.DelayQueue;

import lumina.kernel.Logger;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * Classe che implementa un meccanismo di verifica della connetivita` con
 * i virtual device. 
 * <p>Il rilevamento e' effetuato in automatico nel momento
 * in cui un messaggio viene mandato ad un circuito, questa classe crea una rotina che si attiva
 * in ciclo con un periodo specifico di default {@link #OFFLINE_CHECK_PERIOD_MILLIS}
 * <p> Quando la rotina e' attivata, controlla il tempo di risposta che trascorre tra l'invio del comando (request)
 * e la reply da parte dal device. Qualora l'intervallo e' superiore a un quanto di tempo di default
 * {@link #QUARANTINE_PERIOD_MILLIS} viene lanciato un allert, cosi` da evidenziare che il virtual device 
 * e` momentaneamente offline.
 * <p>Il circuito ridiventa in automatico online non appena la reply verra` ricevuta.
 */
public class DatapointTimeoutDetector implements IGateway.ConnectionStatusListener, IGateway.ProtocolMessageListener {

	// Default time (in ms) before a data-point is marked as OFFLINE.
	public static final int QUARANTINE_PERIOD_MILLIS = 0;

	/**
	 * The offline check runs once per second: 1 * 1000 ms.
	 */
	public static final int OFFLINE_CHECK_PERIOD_MILLIS = 1 * 1000;
	
	private static final String DIAG_ID = "lumina.network.ilight.CircuitTimeoutDetector"; //$NON-NLS-1$
	private static final boolean DEBUG_IGNORE_RESPONSES = false;

	/**
	 * Created by start() and discarded by stop(), so it is null while stopped.
	 */
	private Timer scannerTimer;

	/**
	 * poll() returns a request only after its quarantine period has elapsed. A reply for the
	 * address removes it before that.
	 */
	private final DelayQueue<DelayedProtocolMessage> delayedQueue = new DelayQueue<DelayedProtocolMessage>();
	private final DatapointInfoTable datapointInfoTable;

	/**
	 * Construct using a reference to the associated table of information
	 * relative to the status of connection (OFFLINE, ONLINE, etc.).
	 * <p>Avvia e mantiene aggiornata la cosa in due modi:
	 * 1. Mantiene in vista temporale i comandi mandati a ogni singolo device.
	 * 2. L'informazione offline viene comunicata al tessuto operativo
	 * <p>Client passa l'oggetto {@link DatapointInfoTable} che implementa l'interfaccia 
	 * ProtocolMessageListener con l'add listener del gateway che accoda messaggi sia in partenza
	 * che in arrivo.
	 * 
	 * @param circuitInfo DatapointInfoTable trandmitting circuit info (offline, online, etc.)
	 */
	public DatapointTimeoutDetector(final DatapointInfoTable circuitInfo) {
		datapointInfoTable = circuitInfo;
	}

	/**
	 * Tiene in memoria, tramite un "DelayedProtocolMessage" il momento esatto
	 * in cui viene sparata una request.
	 *
	 * @param request the message, which contains address of the recipient
	 * of the request and a timestamp.
	 */
	private void enqueueRequest(final IProtocolMessage request) {

		// Every request gets its own entry, so several pending requests to one address expire
		// separately. With the default period of 0 an entry expires at once, and the next check
		// marks the address OFFLINE unless a reply removed it first.
		delayedQueue.add(new DelayedProtocolMessage(request, getQuarantinePeriod()));
	}

	/**
	 * Eliminuo dalla coda tutti i comandi che arrivano da una sorgente,
	 * ragionando quindi sull'indirizzo.
	 * Viene chiamato quando un "ONLINE" avviene.
	 *
	 * @param address the address of the circuit/datapoint.
	 */
	private void killAllPendingRequests(final INetworkAddress address) {

		// Uses the queue iterator's remove() to drop every pending request for this address,
		// expired or not.
		Iterator<DelayedProtocolMessage> it = delayedQueue.iterator();
		while (it.hasNext()) {
			DelayedProtocolMessage m = it.next();
			if (m.getNetworkAddress().equals(address)) {
				it.remove();
			}
		}
	}

	private void killAllPendingRequests() {
		
		// rimuove ogni cosa presente nella coda
		delayedQueue.clear();
	}

	/**
	 * Ritorna una lista di comandi che sono andati in timeout rispetto al 
	 * limite temporale imposto.
	 * Contemporaneamente la da vuotare la coda.
	 *
	 * @return the delayed packets removed from the queue, if any,
	 * that expired at the opf the call.
	 * It is possible that only a proper part of the delayed packets was
	 * removed.
	 */
	private List<DelayedProtocolMessage> getExpiredRequests() {

		List<DelayedProtocolMessage> expiredReqs = new LinkedList<DelayedProtocolMessage>();

		// poll() returns null when no entry has expired, so the loop stops there and entries not
		// yet due stay queued.
		for (DelayedProtocolMessage m = delayedQueue.poll(); m != null; m = delayedQueue.poll()) {
			expiredReqs.add(m);
		}
		return expiredReqs;
	}

	/**
	 * Esegue un controllo che cerca i device offline prendendo dalla
	 * coda in arrivo gli "expired" comandi.
	 * <p>Ogni indirizzo di un comando scaduto viene segnato offline.
	 */
	private void doCheckOffLineDatapointsAndDispatch() {

		// Each expired request marks its address OFFLINE. DatapointInfoTable notifies only on the
		// first transition, so several expired requests to one address give one notification.
		for (DelayedProtocolMessage r : getExpiredRequests()) {

			INetworkAddress address = r.getNetworkAddress();

			// The check time is used, so it can trail the real expiry by up to one check period.
			datapointInfoTable.setOffline(address, System.currentTimeMillis());
			Diagnostic.diagnostic(DIAG_ID, "Circuit:" + address.toString() + " set offline."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void scheduleOfflineCheckTask() {

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Exceptions are logged here because one escaping run() would cancel the whole
				// Timer and stop all later checks.
				try {
					doCheckOffLineDatapointsAndDispatch();
				} catch (Exception e) {
					Logger.getInstance().log(1, "Error cheking for device off-line conditions", e); //$NON-NLS-1$
				}
			}
		};
		// First check runs at once, then every getOfflineCheckPeriod() ms. At fixed rate, runs
		// delayed by a slow check are caught up in quick succession.
		scannerTimer.scheduleAtFixedRate(timerTask, 0, getOfflineCheckPeriod());
		Diagnostic.diagnostic(DIAG_ID, "Device off-line scanned tiggering at each: " + getOfflineCheckPeriod() + " ms."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void startTimer() {

		// An existing timer is reused, and every call schedules one more check task on it.
		if (scannerTimer == null) {
			scannerTimer = new Timer();
		}
		scheduleOfflineCheckTask();
	}

	private void stopTimer() {

		if (scannerTimer != null) {
			// A cancelled Timer accepts no new tasks, so the field is cleared and the next start()
			// creates a new one.
			scannerTimer.cancel();
			scannerTimer = null;
			Diagnostic.diagnostic(DIAG_ID, "Device offline condition timer stopped."); //$NON-NLS-1$
		}
	}

	/**
	 * Delay (in ms) trascorso il quale un postcondition diventa OFFLINE.
	 * <p>Il default e` 0;</p>
	 *
	 * @return delay (in milliseconds)
	 */
	protected long getQuarantinePeriod() {
		// Subclasses override this to set how long a request may wait for a reply before its
		// address is marked OFFLINE.
		return QUARANTINE_PERIOD_MILLIS;
	}

	/**
	 * @return the "delay (in ms)  every time to check for off-line delayed packets in the
	 * delayed queue. 
	 */
	protected long getOfflineCheckPeriod() {
		// Read only when the task is scheduled, so an override takes effect at the next start().
		return OFFLINE_CHECK_PERIOD_MILLIS;
	}

	

	/*
	 * Chiamato da messageSent in caso di command REQUEST per mettere in coda il messaggio.
	 */
	public void requestSent(final IProtocolMessage command) {
		enqueueRequest(command);
	}

	/*
	 * Chiamato da messageReceived in caso di command RESPONSE.
	 */
	public void replyReceived(final IProtocolMessage command) {
		// A reply clears all pending requests to the address, not only the one it answers.
		killAllPendingRequests(command.getNetworkAddress());
	}

	// **************************************************************************
	// Public Instance Method - LifeCycle.
	// **************************************************************************
	public void start() {
		startTimer();
	}

	public void stop() {
		// Stops further checks, then drops pending requests so none is reported after a later
		// start().
		stopTimer();
		killAllPendingRequests();
	}

	// **************************************************************************
	// Public Instance Method - ProtocolMessageListener Interface.
	// **************************************************************************
	/*
	 * Metodo implementato dell'interfaccia ProtocolMessageListener
	 * Chiamato dalla classe che implementa il gateway o meglio l'interfaccia di communicazioe.
	 * In questo modo il timer porta in "ONLINE" il comando.
	 */
	@Override
	public void messageReceived(final IProtocolMessage command) {
		if (DEBUG_IGNORE_RESPONSES) {
			return;
		}

		if (command.getKind() == IProtocolMessage.Kind.RESPONSE) {
			replyReceived(command);
		}
	}

	@Override
	public void messageSent(final IProtocolMessage command) {
		if (!DEBUG_IGNORE_RESPONSES && command.getKind() == IProtocolMessage.Kind.REQUEST) {
			requestSent(command);
		}
	}

	// **************************************************************************
	// Public Instance Method - ConnectionStatusListener Interface.
	// **************************************************************************
	@Override
	public void gatewaySearching(IGateway protocol) {
	}
	
	@Override
	public void gatewayFound(IGateway protocol) {
		// Each call schedules another check task; see startTimer().
		this.start();
	}
	
	@Override
	public void gatewayConnectionClosed(IGateway protocol) {
	}

	@Override
	public void transportPortAbsent(IGateway protocol) {
	}

	@Override
	public void gatewayConnectionLost(IGateway protocol) {
		// Only a lost connection stops detection. A closed connection or an absent port leaves the
		// timer running.
		stop();
	}
}
