package com.alrarix.tools.ide.sdkmanager.ui.internal;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper;
import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper.InstallableSDKWrapper;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManagerListener;
import com.alrarix.tools.ide.sdk.manager.core.internal.installdescriptor.InstallDescriptor;
import com.alrarix.tools.ide.sdkmanager.ui.nls.Messages;
import com.alrarix.tools.utils.IPropertyExtractor;
import com.alrarix.tools.utils.ui.controls.CList;
import com.alrarix.tools.utils.ui.controls.DefaultListHeader;
import com.alrarix.tools.utils.ui.controls.LargeListItem;
import com.alrarix.tools.utils.ui.core.QNXHeaderProvider;
import com.alrarix.tools.utils.ui.jface.CListViewer;
import com.alrarix.tools.utils.ui.jface.TabRenderer;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Reusable component for addition, removal and list of SDK's.
 * 
 * 
 */
@SuppressWarnings("restriction")
public class SDKManagerDialog extends TrayDialog {

	/**
	 * Registered in createDialogArea, which removes the one of an earlier opening first, and
	 * removed when the parent shell is disposed; null until the dialog area has been created.
	 */
	private ISDKManagerListener sdkManagerListener;
	/**
	 * Resources created here and disposed together when the parent shell is disposed. System
	 * colours must never be added, since they belong to the display.
	 */
	private final List<Resource> disposables = Lists.newArrayList();

	/**
	 * Created lazily by getNoAPILevelFont and shared by every "no data" label, so it is made once
	 * per dialog.
	 */
	private Font noAPILevelFont;
	/** background colour of the view */
	private Color WHITE;
	/** backgound colour of the bottom panes */
	private Color LIGHT_GRAY;

	private IProject project;
	
	/** lower section controls for each tab */
	private class SDKListTab {
		
		/**
		 * Sets the input for the listing and refreshes it.
		 * @param sdks
		 */
		private void setInput(Collection<SdkDownloadAdapter> sdks) {
			fSDKListViewer.setInput(sdks);
			fSDKListViewer.refresh();
		}

		/** stream name */
		private String fStreamName;
		private StructuredViewer fSDKListViewer;
		/** white space with a message if there are no installed SDKs */
		private Composite fNoInstalledDataContent;
		/** white space with a message if there are no SDKs left to install */
		private Composite fNoDataContent;
	}
	
	/** list of lower section controls for each tab */
	private final List<SDKListTab> availableSDKTabs = new ArrayList<SDKListTab>();
	
	public SDKManagerDialog(Shell parentShell) {
		this(parentShell, null);
	}

	public SDKManagerDialog(Shell parentShell, IProject project) {
		super(parentShell);
		// System colours are owned by the display, so they are not added to disposables.
		WHITE = parentShell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		LIGHT_GRAY = parentShell.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
		
		this.project = project;
		setShellStyle(getShellStyle() | SWT.RESIZE);

		// Cleanup is tied to the parent shell, not this dialog's shell, so disposables and the
		// last opening's listener live until the parent closes.
		parentShell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				for (Resource resource : disposables) {
					resource.dispose();
				}
				
				if(sdkManagerListener != null) {
					ISDKManager.INSTANCE.removeListener(sdkManagerListener);
				}
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.SDKManagerDialog_API_Levels);
		
		newShell.setBackground(WHITE);
	}

	@Override
	protected Point getInitialSize() {
		// Width follows the content while the height is fixed at 600 pixels.
		return getShell().computeSize(SWT.DEFAULT, 600, true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// An earlier opening's tabs went with its shell, and its listener is replaced here.
		availableSDKTabs.clear();
		if(sdkManagerListener != null) {
			ISDKManager.INSTANCE.removeListener(sdkManagerListener);
		}

		sdkManagerListener = new ISDKManagerListener() {
			@Override
			public void handleEvent(final Event event) {
				switch(event.getType()) {
				case REFRESH_COMPLETE:
					final Shell shell = getShell();
					if(shell != null) {
						shell.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								// Rebuilds the baselines on every refresh and pushes them into the
								// tabs that already exist. Streams that were not there when the
								// dialog opened get no tab.
								populateAPILevelsData(APIBaselineHelper.buildBaselines());
							}
						});
					}
					break;
				default:
					break;
				}
			}
		};
		// The listener is added before the forced refresh so that the completion event from that
		// refresh is not missed.
		ISDKManager.INSTANCE.addListener(sdkManagerListener);
		// Runs in a modal progress dialog before any widgets exist, so the tabs below are built
		// from freshly fetched data.
		refresh(true); // force a load here
		

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		FontData[] fontData = parent.getFont().getFontData();
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setStyle(SWT.BOLD);
			// Example: a 10 pt font becomes 12 pt bold. The cast truncates, so 9 pt becomes 10 pt,
			// not 10.8 pt.
			fontData[i].setHeight((int)(fontData[i].getHeight() * 1.2));
		}
		// Both fonts are disposed with the composite, not through disposables, because they are
		// made again on each call.
		final Font titleFont = new Font(Display.getCurrent(), fontData);
		
		fontData = parent.getFont().getFontData();
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setStyle(SWT.ITALIC);
		}
		final Font italicFont = new Font(Display.getCurrent(), fontData);
		
		composite.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				titleFont.dispose();
				italicFont.dispose();
			}
		});
		
		CTabFolder tabs = new CTabFolder(composite, SWT.BORDER);
		tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabs.setSimple(true);
		tabs.setTopRight(null);
		tabs.setBorderVisible(false);
		
		//TODO: replace with an external preferences constant
		Color selectionColor = new Color(parent.getDisplay(), new RGB(223, 239, 241));
		// Created here, so it must be disposed, unlike WHITE and LIGHT_GRAY.
		disposables.add(selectionColor);
		tabs.setSelectionBackground(selectionColor);
		
		tabs.setBackground(WHITE);
		tabs.setUnselectedImageVisible(true);
		tabs.setUnselectedCloseVisible(false);

		tabs.setRenderer(new TabRenderer(tabs));

		Collection<InstallableSDKWrapper> baselines = APIBaselineHelper.buildBaselines();

		for (String streamName : APIBaselineHelper.getAvailableSDKStreams()) {
			// Streams named "gold" in any letter case get the gold icon; every other stream gets
			// the beta icon.
			Image tabImage = Activator.getInstance().getImageRegistry().get(streamName.equalsIgnoreCase("gold")?Activator.GOLD_ICON:Activator.BETA_ICON); //$NON-NLS-1$
			CTabItem tab = new CTabItem(tabs, SWT.CLOSE);
			tab.setImage(tabImage);
			tab.setText(streamName);
			tab.setShowClose(false);

			final Composite tabContent = new Composite(tabs, SWT.NONE);
			tabContent.setBackground(WHITE);
			GridLayout gridLayout = new GridLayout();
			tabContent.setLayout(gridLayout);

			// Sort all streams by this viewer comparator, newest version first
			ViewerComparator comparator = new ViewerComparator() {
				@Override
				public int compare(Viewer viewer, Object o1, Object o2) {
					SdkDownloadAdapter sdk1 = (SdkDownloadAdapter)o1;
					SdkDownloadAdapter sdk2 = (SdkDownloadAdapter)o2;
					// Compares sdk2 to sdk1, so higher versions sort first.
					return sdk2.getSdk().getVersion().compareTo(sdk1.getSdk().getVersion());			
				}				
			};

			/** SDK's of this stream. */
			Collection<SdkDownloadAdapter> streamSDKs = getListContent(baselines, streamName);
			/** number of installed SDK's of this stream */
			int instSDKsSz = getInstalledSize(streamSDKs);
			
			SDKListTab sdkTab = new SDKListTab();
			
			/** white space with a message if there are no *INSTALLED* SDKs */
			final Composite noInstalledDataContent = getNoDataComposite(tabContent, NLS.bind(Messages.SDKManagerDialog_noAPIlevelsinstalled, streamName));
			// Shown only when none of this stream's SDKs are installed.
			noInstalledDataContent.setVisible(instSDKsSz == 0);
			sdkTab.fNoInstalledDataContent = noInstalledDataContent;
		
			Composite dataContent = new Composite(tabContent, SWT.NONE);
			StackLayout stackLayout = new StackLayout();
			dataContent.setLayout(stackLayout);
			GridData gridData = new GridData(GridData.FILL_BOTH);
			// A small height hint lets FILL_BOTH grow the list into the free space instead of
			// sizing the dialog to every row.
			gridData.heightHint = 30;
			dataContent.setLayoutData(gridData);
			
			final CListViewer<SdkDownloadAdapter, String, LargeListItem, DefaultListHeader, Control> list = 
					new CListViewer<SdkDownloadAdapter, String, LargeListItem, DefaultListHeader, Control>(dataContent, SWT.H_SCROLL | SWT.V_SCROLL, SWT.NONE);
			((CList)list.getControl()).setHandleSelection(false);
			list.getControl().setBackground(WHITE);
			// The StackLayout shows only the list. The "no data" composites are siblings in
			// tabContent, not layers of this stack.
			stackLayout.topControl = list.getControl();
			
			// set SDK listing
			list.setContentProvider(new ArrayContentProvider());
			list.setItemControlProvider(new InstallableSDKListItemProvider(titleFont, italicFont));
			list.setComparator(comparator);
			list.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

			// group by installed/ available
			list.setGroupExtractor(getSdkPropertyExtractor());
			list.setGroupSorter(new Comparator<String>() {
				@Override
				public int compare(String left, String right) {
					// Reverse order puts "Installed:" before "Available:".
					return right.compareTo(left);
				}
			});
			list.setGroupControlProvider(new QNXHeaderProvider(LIGHT_GRAY));
			
			// store for later updating
			sdkTab.fStreamName = streamName;
			sdkTab.fSDKListViewer = list;
			
			/** white space with a message if there are no SDKs left to install. */
			final Composite noDataContent = getNoDataComposite(tabContent, NLS.bind(Messages.SDKManagerDialog_noAPIlevelsavailable, (instSDKsSz > 0 ? "additional " : ""), streamName)); //$NON-NLS-1$ //$NON-NLS-2$
			// Shown when every SDK of the stream is installed, and also when the stream has none
			// at all.
			noDataContent.setVisible(streamSDKs.size() == instSDKsSz);
			sdkTab.fNoDataContent = noDataContent;

			availableSDKTabs.add(sdkTab);
			
			tab.setControl(tabContent);
			
			// finally update the display
			sdkTab.setInput(streamSDKs);
		}

		/*
		 * Adding a QNX IDE SDK Custom SDK
		 */
		CTabItem customTab = new CTabItem(tabs, SWT.CLOSE);

		Image customTabImage = Activator.getInstance().getImageRegistry().get(Activator.CUSTOM_ICON);
		customTab.setImage(customTabImage);
		customTab.setText("Custom"); //$NON-NLS-1$
		customTab.setShowClose(false);

		CustomSDKBlock customSdk = new CustomSDKBlock(titleFont, italicFont);
		customTab.setControl(customSdk.createContents(tabs, SWT.NONE));

		return composite;
	}

	private Composite getNoDataComposite(Composite parent, String lblTxt) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		comp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		/*
		 * height hint is the message font height plus some padding so the line fits
		 */
		Font napiFont = getNoAPILevelFont(parent.getShell());
		// Example: a 14 pt message font gives a 31 pixel row. Point height is used directly as
		// pixels, together with the padding.
		gd.heightHint = napiFont.getFontData()[0].getHeight() + 17;
		comp.setLayoutData(gd);
		comp.setBackground(WHITE);
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(lblTxt);
		label.setBackground(WHITE);
		label.setFont(napiFont);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalAlignment = SWT.CENTER;
		gd.verticalAlignment = SWT.CENTER;
		label.setLayoutData(gd);
		return comp;
	}

	private static int getInstalledSize(Collection<SdkDownloadAdapter> sdks) {
		// Collections2.filter returns a live view, so size() runs isInstalled on every element
		// each time it is called.
		Collection<SdkDownloadAdapter> installedStreamSDKs = Collections2.filter(sdks, new Predicate<SdkDownloadAdapter>() {
			@Override
			public boolean apply(SdkDownloadAdapter adapter) {
				return adapter.isInstalled();
			}
		});
		
		return installedStreamSDKs.size();
	}

	private void populateAPILevelsData(Collection<InstallableSDKWrapper> sdkWraps) {
		for(SDKListTab tab : availableSDKTabs) {
			Collection<SdkDownloadAdapter> sdks = getListContent(sdkWraps, tab.fStreamName);
			tab.setInput(sdks);
			
			int instSDKsSz = getInstalledSize(sdks);
			tab.fNoInstalledDataContent.setVisible(instSDKsSz == 0);
			// Both messages are recomputed on each refresh with the same rules used when the tab
			// was built.
			tab.fNoDataContent.setVisible(sdks.size() == instSDKsSz);
		}
	}

	/**
	 * @return property extractor for this dialog
	 */
	private IPropertyExtractor<SdkDownloadAdapter, String> getSdkPropertyExtractor() {
		return new IPropertyExtractor<SdkDownloadAdapter, String>() {
			@Override
			public String getValueFrom(SdkDownloadAdapter item) {
				// These strings are the group keys, and the group sorter orders them in reverse.
				return item.isInstalled() ? "Installed:" : "Available:";
			}			
		};
	}

	/**
	 * Creates the font for the note about no API's. Add 4 to the dialog font height.
	 * make it bold too.
	 * @param shell
	 * @return chunky font for the message
	 */
	private Font getNoAPILevelFont(Shell shell) {
		if (noAPILevelFont == null) {
			FontData[] fontData = shell.getFont().getFontData();
			for (FontData data : fontData) {
				// Example: a 9 pt dialog font becomes 13 pt bold.
				data.setHeight(data.getHeight() + 4);
				data.setStyle(SWT.BOLD);
			}
			noAPILevelFont = new Font(shell.getDisplay(), fontData);
			disposables.add(noAPILevelFont);
		}
		return noAPILevelFont;
	}

	/**
	 * Returns lazy views. Each iteration calls the transform again, which creates new
	 * SdkDownloadAdapter objects, so per-adapter job state is not kept between passes. Stream
	 * names are matched exactly, unlike the case-insensitive icon check.
	 */
	private Collection<SdkDownloadAdapter> getListContent(Collection<InstallableSDKWrapper> baselines, final String streamName) {
		Collection<InstallableSDKWrapper> baselinesForStream = Collections2.filter(baselines, new Predicate<InstallableSDKWrapper>() {
			@Override
			public boolean apply(InstallableSDKWrapper sdk) {
				return sdk.getStream().equals(streamName);
			}
		});
		
		Collection<SdkDownloadAdapter> downloadableItems = Collections2.transform(baselinesForStream, new Function<InstallableSDKWrapper, SdkDownloadAdapter>() {
			@Override
			public SdkDownloadAdapter apply(InstallableSDKWrapper sdk) {
				return new SdkDownloadAdapter(sdk, project);
			}
		});
		return downloadableItems;
	}

	/**
	 * Refreshes the metadata about the existing and available SDKs.
	 * This could potentially be expensive and should be done outside the 
	 * UI thread to avoid locking.
	 */
	private void refresh(final boolean force) {
		try {
			ProgressMonitorDialog dlg = new ProgressMonitorDialog(getShell());
			// Forks the work and cannot be cancelled. The refresh blocks the dialog until it
			// finishes.
			dlg.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.SDKManagerDialog_Fetching_Available_SDK, 100);
					try {
						ISDKManager.INSTANCE.refresh(force, monitor);
					} catch (ProvisionException e) {
						// Wrapped so ProgressMonitorDialog passes it through, and
						// displayProblemMessage can then pick a message by its cause.
						throw new InvocationTargetException(e);
					}
					monitor.done();
				}
			});
		} catch(InvocationTargetException e) {
			displayProblemMessage(e);			
			e.printStackTrace();
		} catch (InterruptedException iex) {
			// no real problem to handle but something to eat..as caught so silently
		}
	}
	
	/**
	 * Display a error message
	 * 
	 * @param e information about the problem that occurred
	 */
	private void displayProblemMessage(InvocationTargetException e) {
		// An InstallDescriptorLoadException cause gets a download-specific message; any other
		// cause gets a generic one.
		String message = e.getTargetException() instanceof InstallDescriptor.InstallDescriptorLoadException ? 
				Messages.SDKManagerDialog_Unable_Download_SDK
				: Messages.SDKManagerDialog_A_Problem_Occurred;
		MessageDialog.openError(getShell(), Messages.SDKManagerDialog_Error_Refreshing_Available_SDKs, message);
	}

}
