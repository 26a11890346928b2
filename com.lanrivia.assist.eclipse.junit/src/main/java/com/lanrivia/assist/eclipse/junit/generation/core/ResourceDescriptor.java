/*
 * Holds a single IResource so it can be passed to generators and read back through getResource.
 */
package com.lanrivia.assist.eclipse.junit.generation.core;

import org.eclipse.core.resources.IResource;

/**
 * Thin wrapper on Resource
 */
public class ResourceDescriptor {

	private IResource resource;

	public ResourceDescriptor(IResource resource) {
		super();
		this.resource = resource;
	}

	public IResource getResource() {
		return resource;
	}
}
