/*
 * Converts a JAR export operation between its XML element and a JarPackageOp model, whose
 * JarPackageData holds the JAR settings while the model itself holds the main class, logging,
 * halting and excludes. createModel reads each attribute with a default, and createNode writes it
 * back with the same default. Resources and sealed or unsealed package lists are split into known
 * and unknown entries, and the unknown ones are kept on the model so they survive an edit. The
 * sealJar flag decides whether the packages to unseal or the packages to seal are read and
 * written.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.data.SealedPackages;
import com.lanrivia.assist.eclipse.ant.data.UnsealedPackages;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportOp;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.assist.eclipse.ant.ui.model.ExportToJarFileAntModel;
import com.lanrivia.assist.eclipse.core.ant.data.Resources;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import org.eclipse.jdt.internal.ui.jarpackager.JarPackageOp;
import org.eclipse.jdt.ui.jarpackager.JarPackageData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IWorkbench;

/** Factory to present and create the JAR export operation. */
public class JarPackageOpFactory extends ExportResourceOpFactory {
  public String getShortDescriptionFor(ExportOp op) {
    // A missing JAR location shows as "<unknown jar location>".
    return ((XMLElement)op.getNode()).getValue("jarLocation", "<unknown jar location>");
  }
  
  public IWizard createWizard() {
    return new JarPackageOpWizard();
  }
  
  public void initEditWizard(ExportSet exportSet, IWizard wizard, IWorkbench workbench, Object model) {
    ((JarPackageOpWizard)wizard).init(exportSet, workbench, (JarPackageOp)model);
  }

  public void initAddWizard(ExportSet exportSet, IWizard wizard, IWorkbench workbench, IStructuredSelection selection) {
    ((JarPackageOpWizard)wizard).init(exportSet, workbench, selection);
  }

  public Object createModel(ExportSet exportSet, XMLNode node) throws XMLException {
    final XMLElement elem = (XMLElement)node;
    final JarPackageOp model = new JarPackageOp();
    final JarPackageData jarPackage = model.getJarPackage();
    
    // The defaults here must match the ones in createNode: version "1.0", class files on, Java
    // files off, overwrite off and compression on.
    jarPackage.setManifestVersion(elem.getValue("manifestVersion", "1.0"));
    jarPackage.setExportClassFiles(elem.getBooleanValueEnsured("exportClassFiles", true));
    jarPackage.setExportJavaFiles(elem.getBooleanValueEnsured("exportJavaFiles", false));
    jarPackage.setJarLocation(ExportToJarFileAntModel.decodePath(elem.getValue("jarLocation", "")));
    jarPackage.setOverwrite(elem.getBooleanValueEnsured("overwrite", false));
    jarPackage.setCompress(elem.getBooleanValueEnsured("compress", true));
    
    // An empty description location means the description is not saved. A manifest is used
    // when it is generated or when a manifest location is given.
    final String descLocPathname = elem.getValue("descriptionLocation", "");
    jarPackage.setDescriptionLocation(ExportToJarFileAntModel.decodePathWithoutDevice(descLocPathname));
    // The save flag comes from the raw attribute: an empty or missing descriptionLocation gives
    // false, and any other value gives true.
    jarPackage.setSaveDescription(!"".equals(descLocPathname));

    // Traced through the steps below: generate plus a location sets both usesManifest and
    // saveManifest. Generate with no location sets only usesManifest. No generate with a location
    // sets usesManifest without saving. Neither leaves usesManifest unchanged.
    final boolean genManifest = elem.getBooleanValueEnsured("generateManifest", true);
    final String manifestPathname = elem.getValue("manifestLocation", "");
    jarPackage.setGenerateManifest(genManifest);
    jarPackage.setManifestLocation(ExportToJarFileAntModel.decodePathWithoutDevice(manifestPathname));
    if (genManifest) jarPackage.setUsesManifest(true);
    if (!"".equals(manifestPathname)) {
      jarPackage.setUsesManifest(true);
      if (genManifest) jarPackage.setSaveManifest(true);
    }
    
    final Resources resources = new Resources();
    resources.decode(elem);
    // The resources are converted to Java elements before they are stored, because the JAR
    // settings keep them as elements. createNode reverses this conversion.
    resources.convertToJavaElements();
    jarPackage.setElements(resources.getKnown().toArray());
    model.setUnknownResources(resources.getUnknown());
    
    final boolean sealJar = elem.getBooleanValueEnsured("sealJar", false);
    jarPackage.setSealJar(sealJar);
    // A sealed JAR stores the packages left unsealed, and an unsealed JAR stores the packages to
    // seal, so only one of the two lists is read.
    if (sealJar) {
      final UnsealedPackages unsealedPkgs = new UnsealedPackages(); 
      unsealedPkgs.decode(elem);
      jarPackage.setPackagesToUnseal(unsealedPkgs.getKnownPackages());
      model.setUnknownUnsealedPackages(unsealedPkgs.getUnknown());
    } else {
      final SealedPackages sealedPkgs = new SealedPackages(); 
      sealedPkgs.decode(elem);
      jarPackage.setPackagesToSeal(sealedPkgs.getKnownPackages());
      model.setUnknownSealedPackages(sealedPkgs.getUnknown());
    }
    
    // The main class and the log, halt and excludes options are kept on the model rather than on
    // the JarPackageData.
    model.setMainClass(elem.getValue("mainClass", ""));
    jarPackage.setExportErrors(elem.getBooleanValue("exportErrors", true));
    jarPackage.setExportWarnings(elem.getBooleanValue("exportWarnings", true));
    model.setLogErrors(elem.getBooleanValue("logErrors", true));
    model.setLogWarnings(elem.getBooleanValue("logWarnings", true));
    model.setHaltOnError(elem.getBooleanValue("haltOnError", true));
    model.setHaltOnWarning(elem.getBooleanValue("haltOnWarning", true));
    model.setExcludes(elem.getValue("excludes", ""));
    return model;
  }

  public XMLNode createNode(ExportSet exportSet, Object modelObj) {
    // The element is named after this factory's type identifier.
    final String id = getType().getIdentifier();
    final JarPackageOp model = (JarPackageOp)modelObj;
    final XMLElement elem = new XMLElement(id);
    final JarPackageData jarPackage = model.getJarPackage();
    
    elem.setValue("manifestVersion", jarPackage.getManifestVersion(), "1.0");
    elem.setValue("exportClassFiles", jarPackage.areClassFilesExported(), true);
    elem.setValue("exportJavaFiles", jarPackage.areJavaFilesExported(), false);
	elem.setValue("jarLocation", ExportToJarFileAntModel.encodePath(jarPackage.getJarLocation()), "");
	elem.setValue("overwrite", jarPackage.allowOverwrite(), false);
	elem.setValue("compress", jarPackage.isCompressed(), true);
	
	// The description location is only written when the description is saved.
	if (jarPackage.isDescriptionSaved()) {
	  elem.setValue("descriptionLocation", ExportToJarFileAntModel.encodePath(jarPackage.getDescriptionLocation()), "");
	}
	
	// The manifest file may be saved in the XML. However, if we'll generate it, then we'll only
	// bother saving it if it is saved in the given location.
	if (jarPackage.usesManifest()) {
  	  // generateManifest is written only when a manifest is used. When it is missing, createModel
  	  // reads the default true.
  	  elem.setValue("generateManifest", jarPackage.isManifestGenerated(), true);
	  // A location is written for a supplied manifest, or for a generated one that is also saved,
	  // which matches how createModel sets saveManifest.
	  if (!jarPackage.isManifestGenerated() || jarPackage.isManifestSaved()) { 
	    elem.setValue("manifestLocation", ExportToJarFileAntModel.encodePath(jarPackage.getManifestLocation()), "");
	  }
	}

	// Save all the elements to export as resources.
    final Resources resources = new Resources(jarPackage.getElements(), model.getUnknownResources());
    // The elements are converted back to resources, collapsed and written together with the
    // unknown resources kept from createModel.
    resources.convertToResources();
    resources.collapse();
    resources.encode(elem);
    
    elem.setValue("sealJar", jarPackage.isJarSealed(), false);
    // This chooses the same package list that createModel reads for the same sealJar value.
    if (jarPackage.isJarSealed()) {
      new UnsealedPackages(jarPackage.getPackagesToUnseal(), model.getUnknownUnsealedPackages()).encode(elem);
    } else {
      new SealedPackages(jarPackage.getPackagesToSeal(), model.getUnknownSealedPackages()).encode(elem);
    }
    
    elem.setValue("mainClass", model.getMainClass(), "");
    elem.setValue("exportErrors", jarPackage.areErrorsExported(), true);
    elem.setValue("exportWarnings", jarPackage.exportWarnings(), true);
    elem.setValue("logErrors", model.logErrors(), true);
    elem.setValue("logWarnings", model.logWarnings(), true);
    elem.setValue("haltOnError", model.haltOnError(), true);
    elem.setValue("haltOnWarning", model.haltOnWarning(), true);
    elem.setValue("excludes", model.getExcludes(), "");
	return elem;
  }
}
