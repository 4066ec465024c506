/*
 * Routes text printed to a PrintStream into an Eclipse message console, one console write per
 * flushed batch, each prefixed with the simulation time and the wall-clock time. The PrintStream
 * writes into an in-memory buffer, and the buffer's flush hands the text back to the owning stream
 * for coloring and prefixing.
 */
package com.lanmelio.devs.simviewer.ui.graph.util;

import com.lanmelio.devs.core.simulation.Simulation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.console.MessageConsole;

public class SimulationLogPrintStream extends PrintStream {
	
	private static final class SimLogByteArray extends ByteArrayOutputStream {
		
		private SimulationLogPrintStream owner;
		private MessageConsole messageConsole;
			
		private SimLogByteArray(MessageConsole messageConsole) {
			this.messageConsole = messageConsole;
		}
		
		@Override
		public void flush() throws IOException {
			
			// Keeps buffering until the text holds a newline, so partial lines from print are held
			// back and one prefix covers everything buffered so far.
			if(!toString().contains("\n")) {
				return;
			}
			
			super.flush();
			
			try {
				// A fresh console stream per batch lets the ERR color be set on this write alone.
				IOConsoleOutputStream stream = messageConsole.newOutputStream();
				owner.startWrite(stream);
				byte[] byteArray = owner.buildMsg(toString());
				stream.write(byteArray);
				stream.close();
				// Clearing the buffer after the write stops the same text from being sent again on
				// the next flush.
				reset();
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
	}

	public enum SystemStreamType { OUT, ERR };
	
	private SystemStreamType type;
	private Simulation simulation;
	
	public SimulationLogPrintStream(Simulation simulation, MessageConsole messageConsole, SystemStreamType type) {
		// Autoflush makes println and written newlines call the buffer's flush. The buffer must
		// exist before super runs, so its owner link can only be set on the next line; from then
		// on, flush can call back into this stream.
		super(createFakeOut(messageConsole), true);
		((SimLogByteArray) this.out).owner = this;
		this.simulation = simulation;
		this.type = type;
	}
	
	public void startWrite(final IOConsoleOutputStream stream) {
		if (this.type == SystemStreamType.ERR) {
			// syncExec runs the color change on the display thread and waits for it, since console
			// colors are UI resources.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					stream.setColor(ColorConstants.red);
				}
			});
		}
	}
	
	public byte[] buildMsg(String string) {
		// Example: simulation time 12.5 at 3:04:05 and 678 ms gives the prefix "[12.5,
		// 3:04:05.678] "; the hour uses a 12-hour clock with no AM/PM marker.
		DateFormat format = new SimpleDateFormat("h:mm:ss.S");
		StringBuilder sb = new StringBuilder()
				.append("[")
					.append(Double.toString(simulation.getCurrentSimulationTime()))
					.append(", ")
					.append(format.format(new Date(System.currentTimeMillis())))
				.append("] ")
				.append(string);
		
		return sb.toString().getBytes();
	}
	
	private static ByteArrayOutputStream createFakeOut(MessageConsole messageConsole) {
		return new SimLogByteArray(messageConsole);
	}

}
