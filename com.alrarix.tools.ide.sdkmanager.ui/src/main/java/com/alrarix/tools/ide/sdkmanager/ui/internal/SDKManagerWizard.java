/*
 * Provides a three-page wizard for choosing SDK components to install or update, choosing
 * installed ones to uninstall, and reviewing a summary before one background job applies the
 * changes. The install page fills its checklist through a refresh run inside a progress dialog. A
 * manager listener registered in the constructor repopulates that list on the UI thread when a
 * refresh completes. A selection change on the install page rebuilds the uninstall list, where
 * entries being updated or in use cannot stay checked. The summary is rebuilt from both pages'
 * checked items whenever the dialog moves to it, and performFinish hands those same selections to
 * the manager.
 */
package com.alrarix.tools.ide.sdkmanager.ui.internal;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManagerListener;
import com.alrarix.tools.ide.sdk.manager.core.internal.SDKManager;
import com.alrarix.tools.ide.sdk.manager.core.internal.installdescriptor.InstallDescriptor;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;
import com.alrarix.tools.utils.ExtendedVersion;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.concurrent.Hysteresis;
import com.alrarix.tools.utils.ui.controls.HTMLBuilder;
import com.alrarix.tools.utils.ui.core.UIExecutors;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SDKManagerWizard extends Wizard {
	
	/**
	 * The pages are kept in fields so that each page and the wizard can read the others' checked
	 * items.
	 */
	private InstallPage installPage;
	private UninstallPage uninstallPage;
	private SummaryPage summaryPage;
	/**
	 * Held so that dispose can remove the same listener instance from the shared manager.
	 */
	private final ISDKManagerListener sdkManagerListener;
	/**
	 * Null means no restriction: restrictVersionFilter then accepts every element.
	 */
	private final ExtendedVersion versionFilter;
	
	public SDKManagerWizard() {
		// A null filter shows every available version.
		this(null);
	}

	/**
	 * Create a new SDK Manager Wizard
	 * @param versionFilter an optional version filter that restricts what's available for selection in the wizard
	 */
	public SDKManagerWizard(ExtendedVersion versionFilter) {
		super();
		// The order of addPage calls sets the navigation order: install, then uninstall, then
		// summary.
		addPage(installPage = new InstallPage("Install"));
		addPage(uninstallPage = new UninstallPage("Uninstall"));
		addPage(summaryPage = new SummaryPage("Summary"));
		setHelpAvailable(false);
		sdkManagerListener = new ISDKManagerListener() {
			@Override
			public void handleEvent(Event event) {
				// Only refresh completion matters here, and it is forwarded to the install page on
				// the UI thread; syncExec blocks the caller until updateContents has run.
				if (event.getType() == EventType.REFRESH_COMPLETE) {
					Shell shell = getShell();
					// Before the wizard is placed in a dialog there is no shell, and the event is
					// dropped.
					if (shell != null) {
						shell.getDisplay().syncExec(new Runnable() {

							@Override
							public void run() {
								installPage.updateContents();
							}
							
						});
					}
				}
			}
			
		};
		// The listener is registered on the global manager instance, so it stays registered until
		// dispose removes it.
		ISDKManager.INSTANCE.addListener(sdkManagerListener);
		this.versionFilter = versionFilter;
	}

	@Override
	public void dispose() {
		if (sdkManagerListener != null)
			ISDKManager.INSTANCE.removeListener(sdkManagerListener);
		// The listener is removed before the superclass disposes the pages, so no refresh event
		// reaches a disposed page through this wizard.
		super.dispose();
	}
	
	/**
	 * Finishing is only possible once something is selected for install, update or uninstall.
	 */
	@Override
	public boolean canFinish() {
		// Finish needs at least one checked item on either page; for example two install items
		// checked and nothing on the uninstall page gives true. Both pages' updateCompletion
		// methods feed this result into setPageComplete.
		if (installPage.getSelectedSDKs().isEmpty() && uninstallPage.getSDKs().isEmpty())
			return false;
		return true;
	}

	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		super.setContainer(wizardContainer);
		// Page-changing listeners exist only on WizardDialog, so in any other container the
		// summary is not rebuilt here.
		if (wizardContainer instanceof WizardDialog) {
			((WizardDialog)wizardContainer).addPageChangingListener(new IPageChangingListener() {
				@Override
				public void handlePageChanging(PageChangingEvent event) {
					// Rebuilding just before the summary is shown makes it match the current
					// checks on the other two pages.
					if (event.getTargetPage() == summaryPage)
						summaryPage.update();
				}
			});
		}
	}

	@Override
	public boolean performFinish() {
		// New and updated components are split by hasUpdateAvailable, and the workspace-switch
		// checkbox state is passed along. The job is marked user-initiated and scheduled, and true
		// is returned at once, so the dialog closes while the work continues in the background.
		Job job = ISDKManager.INSTANCE.createUpdateJob(installPage.getSelectedNewSDKs(), installPage.getSelectedUpdatedSDKs(), uninstallPage.getSDKs(), installPage.switchWorkspace.getSelection());
		job.setUser(true);
		job.schedule();
		
		return true;
	}
	
	/**
	 * Shared by all three pages; the install page's search filter matches against this text, so
	 * changing a format also changes what a search finds.
	 */
	public class InstallableSDKLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			if (element instanceof IInstallableSdkComponent) {
				IInstallableSdkComponent sdk = (IInstallableSdkComponent)element;
				// The suffix carries its own leading space; it is passed to every formatter.
				String recommended = sdk.isRecommended() ? " (recommended)" : ""; //$NON-NLS-1$ //$NON-NLS-2$
				// Types without a case here, and elements that are not components (such as the
				// placeholder string shown during a refresh), fall through to toString.
				switch (sdk.getType()) {
				case NDK:
					return getNDKText(sdk, recommended);
				case EXTERNAL_NDK:
					return getExternalNDKText(sdk, recommended);
				case CASCADES_PREVIEW:
					return getCascadesText(sdk, recommended);					
				case SYMBOLS:
					return getSymbolsText(sdk, recommended);
				default:
					// Do nothing
					break;
				}
			}
			return element.toString();
		}
		
		private String getExternalNDKText(IInstallableSdkComponent sdk, String recommended) {
			// No separator sits between the name and the suffix, because the suffix already starts
			// with a space.
			return MessageFormat.format("{0}{1}",  //$NON-NLS-1$
					sdk.getName().trim(),
					recommended);
		}
		
		protected String getNDKText(IInstallableSdkComponent sdk, String recommended) {
			// A space separates the two placeholders, so the result is the trimmed name, then a
			// space, then the suffix (which may be empty).
			return MessageFormat.format("{0} {1}",  //$NON-NLS-1$
					sdk.getName().trim(),
					recommended);
		}
		
		protected String getCascadesText(IInstallableSdkComponent sdk, String recommended) {
			// The text is built from a fixed trimmed prefix, the version qualifier, version
			// segments 4 and 5, and the suffix.
			return MessageFormat.format("{0} {1} with Cascades Preview {2} {3}{4}", //$NON-NLS-1$
					"BlackBerry 10 Native SDK ".trim(), //$NON-NLS-1$
					sdk.getVersion().getQualifier().toString(),
					sdk.getVersion().getSegment(4).toString(), // This is the cascades preview major
					sdk.getVersion().getSegment(5).toString(), // This is the cascades preview minor
					recommended);
		}	
		
		protected String getSymbolsText(IInstallableSdkComponent sdk, String recommended) {
			// Only the trimmed name is placed in the pattern, followed by the word symbols.
			return MessageFormat.format("{0} symbols",  //$NON-NLS-1$
					sdk.getName().trim(),
					recommended);
		}
	}
	
	// ===========================================================================
	private class InstallPage extends WizardPage 
	{
		Composite comp;		
		CheckboxTableViewer viewer;
		Link refresh;
		private Button switchWorkspace;
		private Text filterText;
		/**
		 * Debounces typing in the search field before a search runs.
		 */
		private Hysteresis filterDelay;
		/**
		 * Null means no search filtering; doSearch sets it.
		 */
		private Pattern filterPattern;
		private Composite updateComposite;
		private Composite deviceVersionComposite;
		/**
		 * Lists release names; deviceVersionFilter compares its text to each component's release.
		 */
		private Combo combo;

		@Override
		public boolean canFlipToNextPage(){
			// Next is always allowed, so the uninstall page can be reached even when nothing is
			// checked for install.
			return true;
		}
		
		protected InstallPage(String pageName) 
		{
			super(pageName);
			this.setMessage("Select the SDKs you wish to install."); //$NON-NLS-1$
			this.setTitle("BlackBerry Native SDK Manager"); //$NON-NLS-1$
			setHelpAvailable(false);
			setImageDescriptor(Activator.getDefault().getImageRegistry().getDescriptor(Activator.BANNER_SDK_MANAGER));
		}
		
 		@Override
		public void createControl(Composite parent) 
		{
			comp = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(1, false);
			comp.setLayout(layout);
				
			GridData gd = new GridData(GridData.FILL_BOTH);
			comp.setLayoutData(gd);
			
			deviceVersionComposite = new Composite(comp, SWT.NONE);
			deviceVersionComposite.setLayout(new GridLayout(2, false));
			deviceVersionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			Label label = new Label(deviceVersionComposite, SWT.NONE);
			label.setText("Release: ");
			// Read-only, so the user can only pick one of the listed releases.
			combo = new Combo(deviceVersionComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
			combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			combo.setItems(ISDKManager.INSTANCE.getAvailableReleases());
			// A release change reruns all filters and recomputes page completion.
			combo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					viewer.refresh();
					updateCompletion();
				}
			});
			combo.select(0);
 			
 			// Setup the filter text
			UIFactory uiFactory = UIFactory.on(comp, null);
			// The callbacks bind to the methods filterTextChanged and doSearch(String) by name, so
			// renaming either method silently breaks the search field.
			filterText = uiFactory.searchField(null,
						UIFactory.callback(this, "filterTextChanged"), //$NON-NLS-1$
						UIFactory.callback(this, "doSearch", String.class)); //$NON-NLS-1$
			Runnable filterRunnable = new Runnable() {					
				@Override
				public void run() {
					doSearch(filterText.getText());
				}};
					
			// Each post waits a delay of 400 before filterRunnable runs through the async UI
			// executor; doSearch cancels a pending run.
			filterDelay = Hysteresis.Builder.on(filterRunnable)
				.delayedBy(400)
				.executingWith(UIExecutors.async(parent))
				.build();

			viewer = CheckboxTableViewer.newCheckList(comp, SWT.BORDER);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			// Fixes the table height so the page size does not depend on how many SDKs are listed.
			gd.heightHint = 400;
			viewer.getTable().setLayoutData(gd);
			viewer.setContentProvider(new ArrayContentProvider());
			final ColumnLabelProvider labelProvider = new InstallableSDKLabelProvider(); 
			viewer.setLabelProvider(labelProvider);

			// An element is shown only when all four filters accept it; each filter except the
			// search filter accepts non-component elements such as the placeholder string.
			ViewerFilter deviceVersionFilter = new ViewerFilter() {
				@Override
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					if (element instanceof IInstallableSdkComponent) {
						IInstallableSdkComponent sdk = (IInstallableSdkComponent)element;
						// Exact string match: an empty combo text hides every component.
						return combo.getText().equals(sdk.getRelease());
					}
					return true;
				}
			};
			ViewerFilter installedFilter = new ViewerFilter() {
				@Override
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					if (element instanceof IInstallableSdkComponent) {
						// Installed components never appear here; uninstalling them is done on the
						// next page.
						return !((IInstallableSdkComponent)element).isInstalled();
					}
					return true;
				}
			};
			ViewerFilter searchFilter = new ViewerFilter() {
				@Override
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					if (filterPattern == null)
						return true;
					// Matching runs on the displayed label text, anywhere in it; case is ignored
					// through the pattern flag set in doSearch.
					Matcher matcher = filterPattern.matcher(labelProvider.getText(element));
					return matcher.find();
				}
			};
			ViewerFilter restrictVersionFilter = new ViewerFilter() {
				@Override
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					if (versionFilter == null)
						return true;
					if (element instanceof IInstallableSdkComponent) {
						IInstallableSdkComponent sdk = (IInstallableSdkComponent)element;
						// Version matching is decided by SDKManager.doVersionsMatch against the
						// wizard's filter.
						return SDKManager.doVersionsMatch(sdk.getVersion(), versionFilter);
					}
					return true;
				}
			};
			viewer.setFilters(new ViewerFilter[] {deviceVersionFilter, installedFilter, searchFilter, restrictVersionFilter});
			viewer.setComparator(new ViewerComparator(){

				@Override
				public int compare(Viewer viewer, Object e1, Object e2)
				{
					IInstallableSdkComponent sdk1 = (IInstallableSdkComponent)e1;
					IInstallableSdkComponent sdk2 = (IInstallableSdkComponent)e2;
					// Arguments are swapped so that the newest version sorts first.
					return sdk2.getVersion().compareTo(sdk1.getVersion());
				}
				
			});
			// The uninstall page depends on the install selection (its labels and unchecking
			// rules), so it is rebuilt on every change here.
			viewer.addSelectionChangedListener(new ISelectionChangedListener(){

				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					uninstallPage.updateContents();
					updateCompletion();
				}});
			
			updateComposite = new Composite(comp, SWT.NONE);
			layout = new GridLayout(1, false);
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			updateComposite.setLayout(layout);
			updateComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			// Defaults to checked; performFinish reads its state.
			switchWorkspace = new Button(updateComposite, SWT.CHECK);
			switchWorkspace.setText("Switch to use the newest installed SDK");
			switchWorkspace.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					updateCompletion();
				}
			});
			switchWorkspace.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			switchWorkspace.setToolTipText("Set the workspace default SDK to the newest installed SDK");
			switchWorkspace.setSelection(true);
			
			refresh = new Link(comp, SWT.NONE);
			refresh.setText("<a>Refresh available SDKs...</a>");		//$NON-NLS-1$
			refresh.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// disable the controls while refreshing
					setControlsEnabled(false);
										
					// Forced refresh, unlike the initial unforced one made when the page is
					// created.
					refresh(true);
					updateCompletion();
				}
			});
			gd = new GridData();
			gd.horizontalAlignment = SWT.END;
			refresh.setLayoutData(gd);
					
			// The controls stay disabled until updateContents re-enables them after a successful
			// refresh; the error paths re-enable only the page composite and the link.
			setControlsEnabled(false);
			refresh(false);
			setControl(comp);
					
		}

		protected void updateContents() {
			if (comp.isDisposed())
				return;
			// The viewer input is replaced first, so the filters and comparator apply to the new
			// list.
			viewer.setInput(ISDKManager.INSTANCE.getAvailableSDKs());	
			
			// The current release text is saved before the items are replaced, then reapplied, so
			// a refresh keeps the user's release choice; with nothing chosen yet, the first
			// release is selected.
			String text = combo.getText();
			combo.setItems(ISDKManager.INSTANCE.getAvailableReleases());
			if (text != null && !text.isEmpty())
				combo.setText(text);
			else
				combo.select(0);
			// The release row is shown only with two or more releases; exclude also frees its
			// layout space. With one release, the row is hidden but deviceVersionFilter still
			// matches against that release.
			boolean multipleReleases = ISDKManager.INSTANCE.getAvailableReleases().length > 1;
			deviceVersionComposite.setVisible(multipleReleases);
			((GridData)deviceVersionComposite.getLayoutData()).exclude = !multipleReleases;
			// Force layout of the page. If we don't and the version composite is being made visible
			// not all of its children will be visible. 
			comp.layout();

			// The refresh runs after the combo text is restored, so deviceVersionFilter compares
			// against the final release.
			viewer.refresh();
			setControlsEnabled(true);
			updateCompletion();	
		}

		private void refresh(final boolean force) 
		{		
			setErrorMessage(null);
			setMessage("Select the SDKs you wish to install."); //$NON-NLS-1$
			// The placeholder shows while fetching; the label provider renders it through
			// toString.
			viewer.setInput(new String[]{"Refreshing available SDKs..."}); //$NON-NLS-1$
								
			try{		    
				ProgressMonitorDialog dlg = new ProgressMonitorDialog(getShell());
	            // The work runs on a separate thread and cannot be cancelled. ProvisionException
	            // is wrapped because InvocationTargetException is the checked failure the runnable
	            // may throw; setProblemPageMessage unwraps it.
	            dlg.run(true, false, new IRunnableWithProgress() 
	            {
	                @Override
	                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
	                {
	                    monitor.beginTask("Fetching available SDKs", 100); //$NON-NLS-1$
	                    
	                    try{	                        
							ISDKManager.INSTANCE.refresh(force, monitor);	                        	          
	                    }catch(ProvisionException e){
	                        throw new InvocationTargetException(e);
	                    }
	                    
	                    monitor.done();
	                }                
	            });  
			}
	        catch(InvocationTargetException e){
	            setProblemPageMessage(e);		                        
	            return;
	        }catch(InterruptedException e){
	            setProblemPageMessage(e);		                        
	            return;
	        }
			
			// The item count reflects the rows left after filtering, so zero means nothing is left
			// to offer, and the page switches to the no-updates warning.
			if (viewer.getTable().getItemCount() == 0) {
                setNoAvailableSDKPageMessage();
                return;
            }
		}
		
        private void setProblemPageMessage(Throwable t)
        {
            // The throwable is logged as received, before any unwrapping.
            Activator.error("Error refreshing available SDKs", t);              //$NON-NLS-1$
            
            // Only the wrapped cause decides the message; for example, a load failure wrapped in
            // InvocationTargetException gives the connection message, while an
            // InterruptedException gives the generic one.
            if(t instanceof InvocationTargetException)
            	t = ((InvocationTargetException)t).getTargetException();
            
         	String message;
            if(t instanceof InstallDescriptor.InstallDescriptorLoadException)
            	message = "Unable to download SDK information. Please check your internet connection or see error log for more information."; //$NON-NLS-1$
            else
            	message = "A problem occurred. Please see error log."; //$NON-NLS-1$
            	
            setMessage(message, IMessageProvider.WARNING);
            // ArrayContentProvider yields no elements for a plain string, so this empties the
            // table.
            viewer.setInput(""); //$NON-NLS-1$
            // The composite and the refresh link are re-enabled so the user can retry.
            comp.setEnabled(true);
            refresh.setEnabled(true);   
        }
        
        private void setNoAvailableSDKPageMessage() {
        	setMessage("There are no new SDK updates available.", IMessageProvider.WARNING);
            viewer.setInput(""); //$NON-NLS-1$
            comp.setEnabled(true);
            refresh.setEnabled(true);
        }
        
		void filterTextChanged() {
			// Called on each keystroke; the search itself runs later through filterDelay.
			filterDelay.post();
		}
	
		void doSearch(String filterText) {
			// Input is split into words on commas, semicolons and whitespace, ImmutableSet drops
			// duplicates, and each word is quoted and joined with "|". For example "ndk; NDK sym
			// ndk" gives ndk|NDK|sym, matched ignoring case. A pending delayed run is cancelled,
			// because the search is now done directly.
			filterText = StringUtil.safeBlank(filterText).trim();
			filterDelay.cancel();
			if (StringUtil.isBlank(filterText)) {
				filterPattern = null;
			} else {
				ImmutableSet<String> set = ImmutableSet.copyOf(filterText.split("[,;\\s]+")); //$NON-NLS-1$
				filterPattern = Pattern.compile(Joiner.on('|').join(Iterables.transform(set, Functions2.regexQuote())),
						Pattern.CASE_INSENSITIVE);
			}
			viewer.refresh();
		}

		private void setControlsEnabled(boolean enabled)
		{		
			// The table and the search field are also disabled directly, not only through the
			// composite.
			comp.setEnabled(enabled);
			viewer.getTable().setEnabled(enabled);
			filterText.setEnabled(enabled);
		}
		
		private void updateCompletion() {
			// Complete when either page has a checked item or any SDK is already installed.
			setPageComplete(canFinish() || !ISDKManager.INSTANCE.getInstalledSDKs().isEmpty());
		}
	
		private List<IInstallableSdkComponent> getSelectedSDKs(){
			List<IInstallableSdkComponent> results = new ArrayList<IInstallableSdkComponent>();
			// Skips non-component entries such as the placeholder string.
			for(Object item : viewer.getCheckedElements()){
				if(item instanceof IInstallableSdkComponent) {
					results.add((IInstallableSdkComponent)item);
				}
			}
			return results;
		}
		
		/**
		 * This and getSelectedUpdatedSDKs split getSelectedSDKs by hasUpdateAvailable, so every
		 * checked component is in exactly one of them. Each call rebuilds the list from the
		 * viewer.
		 */
		private List<IInstallableSdkComponent> getSelectedNewSDKs(){
			List<IInstallableSdkComponent>	results =	new ArrayList<IInstallableSdkComponent>();
			List<IInstallableSdkComponent> selectedSDKs = getSelectedSDKs();
			for (IInstallableSdkComponent selectedSDK : selectedSDKs){
				if(!selectedSDK.hasUpdateAvailable()){
					results.add(selectedSDK);
				}
			}
			return results;
		}
		
		private List<IInstallableSdkComponent> getSelectedUpdatedSDKs(){
			List<IInstallableSdkComponent>	results =	new ArrayList<IInstallableSdkComponent>();
			List<IInstallableSdkComponent> selectedSDKs = getSelectedSDKs();
			for (IInstallableSdkComponent selectedSDK : selectedSDKs){
				if(selectedSDK.hasUpdateAvailable()){
					results.add(selectedSDK);
				}
			}
			return results;
		}

	}

	
	// ===========================================================================
	private class UninstallPage extends WizardPage 
	{
		Composite comp;
		CheckboxTableViewer viewer;
		protected UninstallPage(String pageName) 
		{
			super(pageName);
			this.setMessage("Select the SDKs you wish to uninstall."); //$NON-NLS-1$
			this.setTitle(pageName);
			setHelpAvailable(false);
			setImageDescriptor(Activator.getDefault().getImageRegistry().getDescriptor(Activator.BANNER_SDK_MANAGER));
		}
		
 		@Override
		public boolean canFlipToNextPage(){
			return true;
		}
		
		@Override
		public void createControl(Composite parent) {
			comp = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(1, false);
			comp.setLayout(layout);
				
			GridData gd = new GridData(GridData.FILL_BOTH);
			comp.setLayoutData(gd);

			viewer = CheckboxTableViewer.newCheckList(comp, SWT.BORDER);
			gd =  new GridData(GridData.FILL_HORIZONTAL);
			gd.heightHint = 400;
			viewer.getTable().setLayoutData(gd);
			viewer.setContentProvider(new ArrayContentProvider());
			// Without this, getToolTipText on the label provider is never shown.
			ColumnViewerToolTipSupport.enableFor(viewer);
			viewer.setLabelProvider(new InstallableSDKLabelProvider() {
				@Override
				public String getText(Object element)
				{
					// "(used)" takes precedence: a component that cannot be uninstalled and is
					// also selected for update shows only " (used)". The cast assumes the input
					// holds only components.
					String text = super.getText(element);
					if (text!=null)
					{
						if (!((IInstallableSdkComponent)element).canUninstall())
						{
							text += " (used)"; //$NON-NLS-1$
						}
						else
						{
							if (installPage.getSelectedUpdatedSDKs().contains(element))
							{
								text += " (updating)"; //$NON-NLS-1$
							}
						}
					}
					return text;
				}
				
				@Override
				public Image getImage(Object element)
				{
					Image image = null;
					// The lock icon marks the same two cases that the check-state listener refuses
					// to leave checked.
					if (!((IInstallableSdkComponent)element).canUninstall() || installPage.getSelectedUpdatedSDKs().contains(element))
					{
						image = Activator.getInstance().getImageRegistry().get(Activator.LOCK_ICON);
					}
					return image;
				}

				public String getToolTipText(Object element)
				{
					String tip = null;
					if (!((IInstallableSdkComponent)element).canUninstall())
					{
						tip = "You cannot uninstall this SDK because it is being used in this workspace. To uninstall it, please ensure that your global preference and your per-project preferences do not refer to it.";
					}
					else if (installPage.getSelectedUpdatedSDKs().contains(element))
					{
						tip = "You cannot uninstall this SDK because it is being updated";						
					}
					
					return tip;
				}

			});
			
			viewer.setComparator(new ViewerComparator(){

				@Override
				public int compare(Viewer viewer, Object e1, Object e2)
				{
					IInstallableSdkComponent sdk1 = (IInstallableSdkComponent)e1;
					IInstallableSdkComponent sdk2 = (IInstallableSdkComponent)e2;
					// Arguments are reversed so that newer versions come first; the comparison
					// uses segments 3, 4 and 5, and its delta is the result.
					return sdk2.getVersion().compareTo(sdk1.getVersion(), Lists.newArrayList(3, 4, 5)).getDelta();
				}
				
			});			
			
			viewer.addCheckStateListener(new ICheckStateListener() 
			{
				@Override
				public void checkStateChanged(CheckStateChangedEvent event) 
				{
					// A check is undone when the component cannot be uninstalled, or when it
					// shares an IU id with a component checked for update on the install page.
					IInstallableSdkComponent sdk = (IInstallableSdkComponent)event.getElement();
					if (!sdk.canUninstall()) {
						event.getCheckable().setChecked(event.getElement(), false);
					}

					List<IInstallableSdkComponent> updatedSdks = installPage.getSelectedUpdatedSDKs();
					for (IInstallableSdkComponent updatedSdk : updatedSdks) {
						if (SdkManagerUtils.twoSDKsContainSameIuId(updatedSdk, sdk)) {
							event.getCheckable().setChecked(event.getElement(), false);
							break;
						}
					}
					
					updateCompletion();					
				}
			});
			// Fills the list while the page is being created; this reads the install page's
			// viewer, which exists because that page is added first.
			updateContents();
			setControl( comp );
		}
		
		private void updateCompletion() 
		{	
			setPageComplete(canFinish());
		}
		
		protected void updateContents() 
		{
			if (!comp.isDisposed()) {
				// setInput rebuilds the rows, so a later refresh picks up any change in the
				// updating state.
				Collection<IInstallableSdkComponent> installedSDKs = ISDKManager.INSTANCE.getInstalledSDKs();  
				viewer.setInput(installedSDKs);
				List<IInstallableSdkComponent> sdks = installPage.getSelectedUpdatedSDKs();
				for (IInstallableSdkComponent sdk : sdks) {
					for (IInstallableSdkComponent installedSDK : installedSDKs) {
						// For each pair of a component checked for update and an installed
						// component that is itself checked for update, the installed one is
						// unchecked when both share an IU id. For example, an installed component
						// U that is checked for update ends up unchecked here.
						if(installPage.getSelectedUpdatedSDKs().contains(installedSDK)){
							if(SdkManagerUtils.twoSDKsContainSameIuId(sdk, installedSDK)) {
								viewer.setChecked(installedSDK, false);
							}
						}
					}	
				}

				viewer.refresh();
			}
			// Completion is recomputed even when the page has been disposed.
			updateCompletion();
		}
		
		private List<IInstallableSdkComponent> getSDKs(){
			List<IInstallableSdkComponent> results = new ArrayList<IInstallableSdkComponent>();
			// Returns an empty list before the page is created or after its table is disposed, so
			// canFinish and the summary can call it at any time.
			if(viewer!=null && !viewer.getTable().isDisposed()){
				for(Object item : viewer.getCheckedElements()){				
					results.add((IInstallableSdkComponent)item);
				}
			}
				return results;
		}
	}

	
	// ===========================================================================
	private class SummaryPage extends WizardPage 
	{
		/**
		 * Stays null when no browser could be created; fallbackText is used instead.
		 */
		private Browser summary;
		private Text fallbackText;
		
		protected SummaryPage(String pageName) 
		{
			super(pageName);
			this.setMessage("The changes that will be applied are summarized below."); //$NON-NLS-1$
			this.setTitle(pageName);
			setHelpAvailable(false);
			setImageDescriptor(Activator.getDefault().getImageRegistry().getDescriptor(Activator.BANNER_SDK_MANAGER));
		}
		
		@Override
		public void createControl(Composite parent) 
		{
			UIFactory factory = UIFactory.on(parent, UIFactory.DEFAULT_CALLBACK);
			Composite composite = factory.composite(1);
			// Creating a browser can throw SWTError when no browser is available; a read-only
			// multi-line text box takes its place.
			try {
				summary = factory.html(SWT.BORDER);
			} catch (SWTError e) {
				fallbackText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER);
				GridData gd =  new GridData(GridData.FILL_HORIZONTAL);
				fallbackText.setLayoutData(gd);
				gd.heightHint = 150;

			}
			setControl(factory.pop());
		}
		
		public void update() {
			// The second argument tells the builder whether its output goes to the plain-text
			// fallback.
			HTMLBuilder builder = new HTMLBuilder(getClass().getResource("clean.css"), summary==null); //$NON-NLS-1$
			ILabelProvider labelProvider = new InstallableSDKLabelProvider();
			// Each section appears only when non-empty, and items use the shared label provider,
			// so the names match the install page.
			if (!installPage.getSelectedNewSDKs().isEmpty()) {
				builder.heading("The following SDKs will be installed:"); //$NON-NLS-1$
				builder.ulistStart();
				for (IInstallableSdkComponent sdk : installPage.getSelectedNewSDKs()) {
					builder.item(labelProvider.getText(sdk));
				}
				builder.ulistEnd();
			}
			if (!installPage.getSelectedUpdatedSDKs().isEmpty()) {
				builder.heading("The following SDKs will be updated:"); //$NON-NLS-1$
				builder.ulistStart();
				for (IInstallableSdkComponent sdk : installPage.getSelectedUpdatedSDKs()) {
					builder.item(labelProvider.getText(sdk));
				}
				builder.ulistEnd();
			}
			Collection<IInstallableSdkComponent> uninstallSDKs = uninstallPage.getSDKs();
			if (!uninstallSDKs.isEmpty()) {
				builder.heading("The following SDKs will be uninstalled:"); //$NON-NLS-1$
				builder.ulistStart();
				for (IInstallableSdkComponent sdk : uninstallSDKs) {
					builder.item(labelProvider.getText(sdk));
				}
				builder.ulistEnd();
			}
			// The output goes to whichever control createControl managed to create.
			if (summary == null) {
				fallbackText.setText(builder.done());
			} else {
				summary.setText(builder.done());
			}
		}
	}
}
