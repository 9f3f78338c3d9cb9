/*
 * Draws the chosen source tree as a treemap on a canvas and turns mouse input into selection,
 * hover text and re-rooting. Right click on a directory offers "Become Root", which makes that
 * directory the drawn tree and enables the owner's reset button; middle click clears the
 * selection; any other button prints the entity's coverage and selects it. Hit tests, painting and
 * link drawing all use maxDepth, set from the owner's spinner. The owning SystemCtrlPanel receives
 * the text for its entity label on hover and on each new tree.
 */
package de.sollenix.st.cyclone.ui.treemap;

import de.sollenix.st.cyclone.system.Directory;
import de.sollenix.st.cyclone.system.Entity;
import de.sollenix.st.cyclone.ui.Console;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SystemPanel extends Canvas {

    private static final long serialVersionUID = 0L;

    private Directory sources = null;

    private boolean paintDirectoryOutline = false;
    private boolean paintFileOutline = false;
    private boolean paintAllLinks = false;
    /**
     * No depth limit until the owner's spinner sets one.
     */
    private int maxDepth = Integer.MAX_VALUE;
    /**
     * At most one entity is marked selected; every replacement deselects the previous one first.
     */
    private Entity selectedEntity = null;
    
    private SystemCtrlPanel scp = null;

    /**
     * Carries the entity the context menu was opened on into the menu handler.
     */
    private abstract class ContextMenuListener implements Listener {

        protected Entity context;

        public ContextMenuListener(Entity context) {
            this.context = context;
        }
    }

    public SystemPanel(SystemCtrlPanel owner) {
        super(owner, SWT.NONE);
        this.scp = owner;
        this.addListener(SWT.MouseDown, new Listener() {
            public void handleEvent(Event e) {
                if (sources == null)
                    return;

                if (e.button == 3) {
                    // Hit test limited to the painted depth, so it matches what is drawn.
                    Entity sel = sources.getAt(e.x, e.y, maxDepth);
                    // Only directories can become the root; files and empty spots get no menu.
                    if(sel == null || !(sel instanceof Directory)) return;
                    Menu menu = new Menu(getShell(), SWT.POP_UP);
                    MenuItem item = new MenuItem(menu, SWT.PUSH);
                    item.setText("Become Root");
                    item.addListener(SWT.Selection, new ContextMenuListener(sel) {
						@Override
						public void handleEvent(Event e) {
							setSources((Directory)context);
							scp.btnResetRoot.setEnabled(true);
						}
                    });
                    // Event coordinates are canvas-relative; the menu needs display coordinates.
                    menu.setLocation(toDisplay(e.x, e.y));
                    menu.setVisible(true);
                } else if (e.button == 2) {
                    deselectEntity();
                } else {
                    printInfo(e.x, e.y);
                    // The hit search starts at the current root, the same as the hover and info
                    // lookups.
                    selectEntity(sources, e.x, e.y);
                }
            }
        });
        
        this.addListener(SWT.MouseMove,  new Listener() {
            @Override
            public void handleEvent(Event e) { 
            	if (sources != null) {
                    Entity en = sources.getAt(e.x, e.y, maxDepth);
                    if (en != null) {
                    	// Shows the path relative to the current root by cutting off the root's
                    	// prefix; with root "/src", entity "/src/a/B.java" shows "/a/B.java".
                    	scp.setEntityLabelText(en.getPath().substring(sources.getPath().length()));
                    } else {
                    	scp.setEntityLabelText("");
                    }
                }
            }
        });
        
        this.addListener(SWT.Paint, new Listener() {
            @Override
            public void handleEvent(Event e) {
                paint(e.gc);
            }
        });

        this.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    }
    
    /**
     * The selection is dropped because the selected entity may lie below the new depth.
     */
    public void setMaxPaintDepth(int max) {
    	this.maxDepth = max;
    	this.deselectEntity();
    	redraw();
    }

    /**
     * sources must not be null, since its path is read at once for the entity label.
     */
    public void setSources(Directory sources) {
        this.sources = sources;
        deselectEntity();
        scp.setEntityLabelText(sources.getPath());
        redraw();
    }

    public void setPaintDirectoryOutline(boolean paintDirectoryOutline) {
        this.paintDirectoryOutline = paintDirectoryOutline;
        redraw();
    }

    public void setPaintFileOutline(boolean paintFileOutline) {
        this.paintFileOutline = paintFileOutline;
        redraw();
    }

    public void setPaintAllLinks(boolean paintAllLinks) {
        this.paintAllLinks = paintAllLinks;
        redraw();
    }

    /**
     * Layers are drawn in order: treemap fill over the whole canvas, then file outlines, then
     * directory outlines, then links on top. Links of the selected entity take precedence; all
     * links are drawn only when nothing is selected.
     */
    public void paint(GC gc) {
        if (sources == null)
            return;
        this.sources.paintForTreemap(gc,
                new Rectangle(0, 0, this.getSize().x, this.getSize().y), true, this.maxDepth);
        if (paintFileOutline) {
        	sources.paintOutline(gc, false, true, this.maxDepth);
        }
        if (paintDirectoryOutline)
        	sources.paintOutline(gc, true, false, this.maxDepth);

        if (selectedEntity != null)
        	selectedEntity.paintLinks(gc, sources.getDepth(), this.maxDepth);
        else if (this.paintAllLinks) {
        	for (Entity e : sources.getEntities())
        		e.paintLinksRecursive(gc, sources.getDepth(), this.maxDepth);
        }
    }

    public void printInfo(int x, int y) {
        if (sources == null)
            return;
        Entity e = sources.getAt(x, y, this.maxDepth);
        if (e == null)
            return;
        // Coverage is truncated to two decimals: 0.12345 gives 1234.5, cut to 1234, then 12.34%.
        Console.message("\n" + e.getPath() + ", " + e.getCLOC() + "/"
                + e.getLOC() + " = " + (int)(e.getCloneCoverage()*10000.)/100.
                + "%");
    }

    /**
     * Replaces the selection with the entity under (x, y), searching from e down to maxDepth; a
     * miss leaves no entity selected.
     */
    private void selectEntity(Entity e, int x, int y) {
    	if (e != null) {
    		if (selectedEntity != null)
    			selectedEntity.deselect();
    		selectedEntity = e.getAt(x, y,  this.maxDepth);
    		if(selectedEntity != null) {
    			selectedEntity.select(this.maxDepth);
    			redraw();
    		}
    	}
    }

    /**
     * No-op when nothing is selected, so no redraw is requested.
     */
    private void deselectEntity() {
        if (selectedEntity != null) {
        	selectedEntity.deselect();
            selectedEntity = null;
            redraw();
        }
    }
    
    public Entity getSelectedEntity() {
    	return selectedEntity;
    }
    
    /**
     * Restores a known entity as the selection, as Reset Root does; null is ignored and keeps the
     * current selection.
     */
    public void setSelectedEntity(Entity e) {
    	if (e != null) {
    		if (selectedEntity != null)
    			selectedEntity.deselect();
    		selectedEntity = e;
			selectedEntity.select(maxDepth);
			redraw();
    	}
    }

}
