package lumina.network;

import junit.framework.TestCase;

import lumina.network.sandbox.VirtualNetworkInterface;

/**
 * Message jobs finish and leave the job scheduler; exclusive jobs replace one another.
 */
public class TestMessageJobs extends TestCase {

	private VirtualNetworkInterface ni;
	private MessageJobScheduler s;

	protected void setUp() {
		ni = new VirtualNetworkInterface(20);
		ni.open();
		s = new MessageJobScheduler(ni);
		s.start();
	}

	protected void tearDown() {
		s.stop();
		ni.close();
	}

	private void waitWithdrawn(String name) throws InterruptedException {
		for (int i = 0; i < 100 && s.findJobByName(name) != null; i++) {
			Thread.sleep(20);
		}
		assertNull(name, s.findJobByName(name));
	}

	/**
	 * A sequence job finishes once both its messages went out and is withdrawn; a job whose message
	 * fails (closed gateway) finishes and is withdrawn too.
	 */
	public void testJobsFinishAndAreWithdrawn() throws InterruptedException {
		IProtocolMessageJob seq = new SequenceMessageJob("seq", new SimpleMessageJob("first", Utility.MSG1),
				new SimpleMessageJob("second", Utility.MSG2, 40));
		s.schedule(seq);
		assertSame(seq, s.findJobByName("seq"));
		Utility.assertMessage(Utility.MSG1, ni.getNext(1000));
		Utility.assertMessage(Utility.MSG2, ni.getNext(1000));
		waitWithdrawn("seq");
		assertTrue(seq.isFinished());
		assertEquals(2, seq.getSentCount());

		ni.close();
		IProtocolMessageJob failed = new SimpleMessageJob("failed", Utility.MSG3);
		s.schedule(failed);
		waitWithdrawn("failed");
		assertTrue(failed.isFinished());
	}

	/**
	 * A message due now goes out in the next slot even while the dispatcher waits for a later one
	 * (as a lamp's level change follows a switch-on whose scan is due after the fade).
	 */
	public void testSoonerMessageNotHeldBack() throws InterruptedException {
		s.schedule(Utility.MSG1, 1500);
		Thread.sleep(100);
		s.schedule(Utility.MSG2, 0);
		Utility.assertMessage(Utility.MSG2, ni.getNext(500));
		Utility.assertMessage(Utility.MSG1, ni.getNext(2000));
	}

	/**
	 * A job scheduled exclusively for a context withdraws the context's previous job and its
	 * pending messages; a null job only withdraws. Withdrawing another job that reuses a tracked
	 * name leaves the tracked one alone.
	 */
	public void testScheduleExclusive() throws InterruptedException {
		Object context = new Object();
		s.scheduleExclusive(context, new SimpleMessageJob("late", Utility.MSG1, 300));
		s.scheduleExclusive(context, new SimpleMessageJob("now", Utility.MSG2));
		assertNull(s.findJobByName("late"));
		Utility.assertMessage(Utility.MSG2, ni.getNext(1000));
		assertNull(ni.getNext(500));

		IProtocolMessageJob pending = new SimpleMessageJob("pending", Utility.MSG3, 300);
		s.scheduleExclusive(context, pending);
		assertNull(s.withdrawJob(new SimpleMessageJob("pending", Utility.MSG4)));
		assertSame(pending, s.findJobByName("pending"));
		s.scheduleExclusive(context, null);
		assertNull(s.findJobByName("pending"));
		assertNull(ni.getNext(500));
	}
}
