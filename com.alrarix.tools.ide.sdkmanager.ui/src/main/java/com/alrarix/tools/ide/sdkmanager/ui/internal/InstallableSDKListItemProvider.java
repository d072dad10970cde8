/*
 * Builds rows for installable SDK downloads. It applies the given title and description fonts when
 * a row is created. On each update it sets the trimmed name as the title and a list of supported
 * devices as the description, then hands over to the superclass update.
 */
package com.alrarix.tools.ide.sdkmanager.ui.internal;

import com.google.common.base.Joiner;
import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper;
import com.alrarix.tools.utils.ui.controls.LargeListItem;
import com.alrarix.tools.utils.ui.jface.DownloadableItemControlProvider;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

public class InstallableSDKListItemProvider extends DownloadableItemControlProvider<SdkDownloadAdapter> {
    
    private Font titleFont;
    private Font descriptionFont;
    
    public InstallableSDKListItemProvider(Font titleFont, Font descriptionFont) {
        this.titleFont = titleFont;
        this.descriptionFont = descriptionFont;
    }
    
    @Override
    public LargeListItem createControl(Composite parent, final SdkDownloadAdapter downloadableItem) {
        LargeListItem control = super.createControl(parent, downloadableItem);
        
        control.setTitleFont(titleFont);
        control.setDescriptionFont(descriptionFont);
        return control;
    }
    
    @Override
    public void updateControl(LargeListItem control, final SdkDownloadAdapter sdkDownloadAdapter) {
        APIBaselineHelper.InstallableSDKWrapper sdk = sdkDownloadAdapter.getSdk();
        
        control.setTitle(sdk.getName().trim());
        
        if(sdk.getSupportedDevices() != null) {
            // For devices ["a", "b"], Joiner gives the description "Supports a, b."
            control.setDescription("Supports " + Joiner.on(", ").join(sdk.getSupportedDevices()) + "."); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            // A null device list gives a fixed "unknown" text instead.
            control.setDescription("Device support unknown.");
        }
        
        // Title and description are set before the superclass update runs.
        super.updateControl(control, sdkDownloadAdapter);
    }
}
