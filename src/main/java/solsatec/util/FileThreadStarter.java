/*
 * Runs the owning FileThread's runthread loop on a thread of its own.
 */
package solsatec.util;

class FileThreadStarter extends Thread {
	final FileThread owner;

	FileThreadStarter(FileThread parent) {
		super();
		owner = parent;
	}

	public void run() {
		owner.runthread();
	}

}
