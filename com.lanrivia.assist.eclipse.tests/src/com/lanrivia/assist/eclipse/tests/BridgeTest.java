package com.lanrivia.assist.eclipse.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.comm.CommUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * The IDE bridge, once turned on, answers a version request that the stand-in companion tool sends on loopback.
 */
public class BridgeTest
{
	@Test
	public void answersAVersionRequest() throws Exception
	{
		CommUtils.setEnabled(true);
		try {
			String java = ProcessHandle.current().info().command().orElse("java");
			Process client = new ProcessBuilder(java, new File(System.getProperty("bridge.client")).getAbsolutePath(), "Version")
				.redirectErrorStream(true).start();
			// The bridge answers on the UI thread, which this loop keeps running.
			Display display = Display.getCurrent();
			long end = System.currentTimeMillis() + 60000;
			while (client.isAlive() && System.currentTimeMillis() < end)
				if (!display.readAndDispatch()) {
					display.timerExec(20, () -> {});
					display.sleep();
				}
			String reply = new String(client.getInputStream().readAllBytes());
			assertTrue(reply, reply.startsWith("<VersionResponse"));
			assertTrue(reply, reply.contains("workspacePath=\"" + ResourcesPlugin.getWorkspace().getRoot().getLocation() + "\""));
		} finally {
			CommUtils.setEnabled(false);
		}
	}

	/** A request that arrives a few bytes at a time, its body not yet there when the length is read, is read whole. */
	@Test
	public void readsARequestThatArrivesInPieces() throws Exception
	{
		InputStream socket = new ByteArrayInputStream(new byte[] { 10, 0, 0, 0, '<', 'V', 'e', 'r', 's', 'i', 'o', 'n', '/', '>' }) {
			public synchronized int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 3)); }
			public synchronized int available() { return 0; }
		};
		Method getData = CommUtils.class.getDeclaredMethod("getData", InputStream.class);
		getData.setAccessible(true);
		assertEquals("<Version/>", getData.invoke(null, socket));
	}
}
