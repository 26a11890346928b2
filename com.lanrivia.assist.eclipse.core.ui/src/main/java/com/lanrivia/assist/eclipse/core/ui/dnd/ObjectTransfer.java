/*
 * Lets a drag and drop hand over a Java object within one running process: the native data carries
 * only the generated type name, while the object itself waits in the shared per-prefix instance.
 * The source calls setObject before the transfer, and nativeToJava returns that object on drop.
 */
package com.lanrivia.assist.eclipse.core.ui.dnd;

import com.lanrivia.eclipse.debug.Logger;

import java.util.HashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * A helper class for simulating an object transfer.
 *
 */
public class ObjectTransfer extends ByteArrayTransfer {
	private String typeName;
	private int typeId;
	private Object object;

	private static final HashMap InstanceMap = new HashMap();

	private ObjectTransfer(String typeNamePrefix) {
		// Adding the current time in milliseconds to the prefix gives a registered name that
		// differs from run to run.
		this.typeName = typeNamePrefix + Long.toString(System.currentTimeMillis());
		this.typeId = registerType(typeName);
	}
	/**
	 * Instances are cached per prefix, so the drag source and the drop target must pass the same
	 * prefix to share one object.
	 */
	public static ObjectTransfer getInstanceFor(String typeNamePrefix) {
		ObjectTransfer transfer = (ObjectTransfer)InstanceMap.get(typeNamePrefix);
		
		if (transfer == null) {
			transfer = new ObjectTransfer(typeNamePrefix);
			InstanceMap.put(typeNamePrefix, transfer);
		}
		
		return transfer;
	}
	
	public Object getObject() {
		return object;
	}
	public void setObject(Object o) {
		this.object = o;
	}

	protected int[] getTypeIds() {
		return new int[] {typeId};
	}
	
	protected String[] getTypeNames() {
		return new String[] {typeName};
	}
	
	/**
	 * The argument is not used; only the bytes of the type name are written.
	 */
	public void javaToNative(Object object, TransferData transferData) {
		byte[] typeNameBytes = typeName.getBytes();
		super.javaToNative(typeNameBytes, transferData);
	}

	public Object nativeToJava(TransferData transferData) {	
		Object result = super.nativeToJava(transferData);
		if (isInvalidNativeType(result)) {
			Logger.log(new Status(IStatus.ERROR, "com.lanrivia.assist.eclipse.core.ui", 4, "Invalid transfer data", null));
		}
		
		// The held object is returned whether or not the native bytes matched; a mismatch only
		// logs an error.
		return object;
	}
	
	private boolean isInvalidNativeType(Object result) {
		if (!(result instanceof byte[]) || !typeName.equals(new String((byte[]) result))) {
			return true;
		}
		return false;
	}
}
