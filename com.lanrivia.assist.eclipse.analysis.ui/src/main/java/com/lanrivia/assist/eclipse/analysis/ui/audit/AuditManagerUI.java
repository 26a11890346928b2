/*
 * Keeps the audit UI in step with AuditManager's dynamic-analysis flag, as a single eagerly
 * created instance. startup loads the analysis item sets and starts DynamicAuditManager only when
 * the flag is on. shutdown stops dynamic computation if it is on, then saves the item sets
 * regardless of the flag. The setter and refreshDynamicAuditResults act only on the current flag.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;

public class AuditManagerUI {

    public void startup(){
	    if( isDynamicallyComputingViolations() ){
	        AuditManager.getInstance().loadAnalysisItemSets();
	        DynamicAuditManager.getInstance().startDynamicallyComputingViolations();
	    }
	}
	
	public void shutdown(){
	    if( isDynamicallyComputingViolations() ){
	        DynamicAuditManager.getInstance().stopDynamicallyComputingViolations();
	    }
	    AuditManager.getInstance().saveAnalysisItemSets();
	}
	
	public static AuditManagerUI getInstance(){
		return INSTANCE;
	}
	
	public boolean isDynamicallyComputingViolations(){
		return AuditManager.getInstance().getPerformDynamicAnalysis();
	}
	
	public void setDynamicallyComputingViolations(boolean dynamic){
		// Comparing first means a call with the unchanged value neither restarts nor re-stops the
		// dynamic manager.
		if( isDynamicallyComputingViolations() != dynamic ){
			AuditManager.getInstance().setPerformDynamicAnalysis( dynamic );
			if( dynamic ){
				DynamicAuditManager.getInstance().startDynamicallyComputingViolations();				
			}
			else{
				DynamicAuditManager.getInstance().stopDynamicallyComputingViolations();				
			}
		}
	}
	
	public void refreshDynamicAuditResults(){
		if( isDynamicallyComputingViolations() ){
			DynamicAuditManager.getInstance().refreshDynamicAuditResults();
		}
	}
	
	// ------------------ private ------------------

	private AuditManagerUI(){
	}

	private static final AuditManagerUI INSTANCE = new AuditManagerUI();
	
	public static final String AUDIT_JOBS_FAMILY = "auditJobsFamily";
}
