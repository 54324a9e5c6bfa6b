/*
 * Runs the owning BmpThread's runthread loop on a thread of its own.
 */
package solsatec.util;

class BmpThreadStarter extends Thread {
	final BmpThread owner;

	BmpThreadStarter(BmpThread parent) {
		super();
		owner = parent;
	}

	public void run() {
		owner.runthread();
	}

}
