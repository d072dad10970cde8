/*
 * Stand-in for the maker's CListViewer (its UI widgets bundle can't be had).
 */
package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.IPropertyExtractor;
import com.alrarix.tools.utils.ui.controls.CList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * A viewer showing each element as a row control of a {@link CList}, in the comparator's order.
 * With a group extractor, the rows stand under one header per group, the groups in the group
 * sorter's order. E is the element, G its group, I a row, H a header; X is not used here.
 */
public class CListViewer<E, G, I extends Control, H extends Control, X> extends StructuredViewer {

    private final CList list;
    private final Map<Object, I> rows = new HashMap<Object, I>();
    private IControlProvider<E, I> itemControlProvider;
    private IPropertyExtractor<E, G> groupExtractor;
    private Comparator<G> groupSorter;
    private IControlProvider<G, H> groupControlProvider;

    public CListViewer(Composite parent, int style, int listStyle) {
        list = new CList(parent, style | listStyle);
        hookControl(list);
    }

    public void setItemControlProvider(IControlProvider<E, I> itemControlProvider) {
        this.itemControlProvider = itemControlProvider;
    }

    public void setGroupExtractor(IPropertyExtractor<E, G> groupExtractor) {
        this.groupExtractor = groupExtractor;
    }

    public void setGroupSorter(Comparator<G> groupSorter) {
        this.groupSorter = groupSorter;
    }

    public void setGroupControlProvider(IControlProvider<G, H> groupControlProvider) {
        this.groupControlProvider = groupControlProvider;
    }

    @Override
    public Control getControl() {
        return list;
    }

    @Override
    protected void inputChanged(Object input, Object oldInput) {
        refresh();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void internalRefresh(Object element) {
        for (Control child : list.getBody().getChildren()) {
            child.dispose();
        }
        rows.clear();
        ListMultimap<G, E> groups = MultimapBuilder.linkedHashKeys().arrayListValues().build();
        for (Object child : getSortedChildren(getRoot())) {
            E item = (E) child;
            G group = groupExtractor == null ? null : groupExtractor.getValueFrom(item);
            groups.put(group, item);
        }
        List<G> order = new ArrayList<G>(groups.keySet());
        if (groupSorter != null) {
            order.sort(groupSorter);
        }
        for (G group : order) {
            if (group != null && groupControlProvider != null) {
                fill(groupControlProvider.createControl(list.getBody(), group));
            }
            for (E item : groups.get(group)) {
                rows.put(item, fill(itemControlProvider.createControl(list.getBody(), item)));
            }
        }
        list.updateSize();
    }

    private static <C extends Control> C fill(C control) {
        control.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return control;
    }

    @Override
    protected Widget doFindInputItem(Object element) {
        return element == getInput() ? list : null;
    }

    @Override
    protected Widget doFindItem(Object element) {
        return rows.get(element);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
        itemControlProvider.updateControl((I) item, (E) element);
    }

    /** Rows are never selected (see {@link CList#setHandleSelection(boolean)}). */
    @SuppressWarnings("rawtypes")
    @Override
    protected List getSelectionFromWidget() {
        return new ArrayList<Object>();
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void setSelectionToWidget(List elements, boolean reveal) {
    }

    @Override
    public void reveal(Object element) {
        I row = rows.get(element);
        if (row != null) {
            list.setOrigin(row.getLocation());
        }
    }
}
