/*
 * Shows a named material list for one source as an editable local copy beside the player's
 * inventory grid, and sends every load, save or delete to the server, whose reply carries the list
 * and its availability preview. The constructor sends the first request, and while a request is
 * pending, tick resends it every 40 ticks until the static receive hands a matching reply to
 * apply. Local edits go into the working list and mark the screen dirty. Save sends the stored and
 * working lists together, and the reply either adopts the server copy or keeps the edits.
 * Rendering reads the same fields, so per-row preview numbers show only while nothing is unsaved.
 */
package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemStackLike;
import com.solvalio.endinv.workshop.WorkshopMaterialsPayload;
import com.solvalio.endinv.workshop.WorkshopMaterialsRequestPayload;
import com.solvalio.endinv.workshop.WorkshopOperations;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editable material list preview.  Preview is always server-side.
 */
public class WorkshopMaterialsScreen extends Screen {
    /**
     * ROW is the pixel height of one list row and CELL the size of one inventory slot; the hit
     * tests and the visible-row count both use them.
     */
    private static final int ROW = 20, CELL = 18;
    private static final int COLOR_PANEL = 0xC0101010;
    private static final int COLOR_TEXT  = 0xFFFFFFFF;
    private static final int COLOR_DIM   = 0xFFA0A0A0;
    private static final int COLOR_WARN  = 0xFFFFAA55;
    private static final int COLOR_BAD   = 0xFFFF6060;
    private static final int COLOR_GOOD  = 0xFF80E080;

    /**
     * supported is read once from the server's accepted payload types; when false no request is
     * ever sent and the screen only shows the unsupported status.
     */
    private final Screen parent; private final UUID source; private final boolean supported;
    private String name;
    /**
     * reply is the last server answer applied. lastRequest is what tick resends and what receive
     * matches reply names against.
     */
    @Nullable private WorkshopMaterialsPayload reply; @Nullable private WorkshopMaterialsRequestPayload lastRequest;
    /**
     * stored is the list exactly as the server last sent it, while working holds the user's edits;
     * saving and deleting send both.
     */
    private final List<ItemStackLike> working = new ArrayList<>(); private List<ItemStackLike> stored = List.of();
    /**
     * pending blocks further requests until a reply is applied. dirty marks unsaved edits, and
     * confirmDelete arms the second click of delete. selected is -1 when no row is chosen, and
     * waitTicks counts toward the next resend.
     */
    private boolean pending, dirty, confirmDelete; private int selected = -1, scroll, waitTicks; private String note = "";
    /**
     * Layout values are computed in init and reused by rendering and by click and scroll hit
     * tests.
     */
    private int noteColor = COLOR_DIM, left, top, panelW, panelH, listX, listW, listTop, listBottom, invX, invY;
    private EditBox nameBox, countBox; private Button save, revert, delete, setCount, remove;

    public WorkshopMaterialsScreen(Screen parent, UUID source, String name) {
        super(Component.translatable("endinv.materials.title")); this.parent=parent; this.source=source; this.name=name;
        this.supported=ModInfo.getPacketDistributor().serverAccepts(WorkshopMaterialsRequestPayload.TYPE);
        // When supported, the opening request carries no edit, so it only loads the named list and
        // its preview.
        if (supported) send(Optional.empty());
    }

    /**
     * Replies apply only while this screen is open for the same source and the last request's list
     * name, and waits for a reply; replies for a list the user has moved away from, and a second
     * answer to a resent request, are dropped.
     */
    public static void receive(WorkshopMaterialsPayload p) {
        if (Minecraft.getInstance().gui.screen() instanceof WorkshopMaterialsScreen s
                && s.source.equals(p.source()) && s.lastRequest!=null && s.lastRequest.name().equals(p.name()) && s.pending) s.apply(p);
    }
    @Nullable public WorkshopMaterialsPayload lastReply(){return reply;} public boolean waiting(){return pending;}
    public boolean dirty(){return dirty;} public List<ItemStackLike> items(){return List.copyOf(working);}
    public int selectedRow(){return selected;}
    /**
     * Out-of-range indices, including any index into an empty list, clear the selection to -1.
     */
    public void select(int i){selected=i>=0&&i<working.size()?i:-1;syncCount();updateButtons();}
    public void typeName(String s){if(nameBox!=null)nameBox.setValue(s);}
    public void typeCount(String s){if(countBox!=null)countBox.setValue(s);}
    public String note(){return note;}

    private void apply(WorkshopMaterialsPayload p){
        reply=p; pending=false; name=p.name();
        // The server copy replaces the working list after a completed edit, after a stale-revision
        // answer, or when nothing is unsaved. Any other status keeps the user's edits so they can
        // be corrected and saved again. The selection is clamped and becomes -1 if the new list is
        // empty.
        if(p.status()==WorkshopOperations.Status.COMPLETE||p.status()==WorkshopOperations.Status.STALE_REVISION||!dirty){
            stored=p.items(); working.clear(); working.addAll(p.items()); dirty=false; selected=Math.min(selected,working.size()-1);
        }
        // Any reply disarms a pending delete confirmation. Only COMPLETE is shown green; every
        // other status message uses the warning colour.
        confirmDelete=false; note=p.message(); noteColor=p.status()==WorkshopOperations.Status.COMPLETE?COLOR_GOOD:COLOR_WARN;
        if(nameBox!=null&&!nameBox.getValue().equals(name)) nameBox.setValue(name); syncCount(); updateButtons();
    }
    /**
     * The name sent is the loaded name field, not the text box, so an unsaved rename never reaches
     * the server through here.
     */
    private void send(Optional<WorkshopMaterialsRequestPayload.Edit> edit){ if(!supported||pending)return; pending=true;waitTicks=0;
        lastRequest=new WorkshopMaterialsRequestPayload(source, name, edit); ModInfo.getPacketDistributor().sendToServer(lastRequest); updateButtons(); }
    /**
     * The resent request is the same object, so a late first answer and the answer to the resend
     * are equal; receive drops the second because pending is already false by then.
     */
    @Override public void tick(){super.tick(); if(pending&&lastRequest!=null&&++waitTicks>=40){waitTicks=0;ModInfo.getPacketDistributor().sendToServer(lastRequest);}}
    /**
     * Editing needs a reply that allows it, no request in flight and a non-empty list name.
     */
    private boolean editable(){return reply!=null&&reply.editable()&&!pending&&!name.isEmpty();}

    @Override protected void init(){
        // The panel is capped at 390 by 244 and centred. At a width of 400 that gives panelW 390
        // and left 5.
        panelW=Math.min(width-8,390);panelH=Math.min(height-8,244);left=(width-panelW)/2;top=(height-panelH)/2;
        // The inventory grid is nine cells wide at the panel's right edge and the list fills the
        // rest. With left 5, invX = 5+390-6-162 = 227, listX = 11 and listW = 227-8-11 = 208.
        invX=left+panelW-6-9*CELL;invY=top+56;listX=left+6;listW=invX-8-listX;listTop=top+66;listBottom=top+panelH-54;
        button("<",left+6,top+18,20,()->cycle(-1),"endinv.materials.prev.tip");
        nameBox=new EditBox(font,left+30,top+18,listW-24-80,20,Component.translatable("endinv.materials.name"));
        nameBox.setMaxLength(48);nameBox.setHint(Component.translatable("endinv.materials.name"));nameBox.setValue(name);addRenderableWidget(nameBox);
        button(">",left+6+listW-76,top+18,20,()->cycle(1),"endinv.materials.next.tip");
        button(Component.translatable("endinv.materials.load").getString(),left+6+listW-52,top+18,52,this::load,"endinv.materials.load.tip");
        int y=top+panelH-50; countBox=new EditBox(font,listX,y,56,20,Component.translatable("endinv.materials.count")); countBox.setMaxLength(7); addRenderableWidget(countBox);
        setCount=button(Component.translatable("endinv.materials.set").getString(),listX+60,y,50,this::applyCount,"endinv.materials.set.tip");
        remove=button(Component.translatable("endinv.materials.remove").getString(),listX+114,y,Math.max(50,listW-114),this::removeSelected,"endinv.materials.remove.tip");
        // The four bottom buttons share the panel width minus 2-pixel gaps; a 390 panel gives
        // (390-18)/4 = 93 each.
        int bw=(panelW-18)/4;y=top+panelH-26;
        save=button(Component.translatable("endinv.materials.save").getString(),left+6,y,bw,this::saveList,"endinv.materials.save.tip");
        revert=button(Component.translatable("endinv.materials.revert").getString(),left+8+bw,y,bw,this::load,"endinv.materials.revert.tip");
        // The label follows confirmDelete so that an armed delete keeps its confirm text when init
        // runs again after a resize.
        delete=button(Component.translatable(confirmDelete?"endinv.materials.delete_confirm":"endinv.materials.delete").getString(),left+10+2*bw,y,bw,this::deleteList,"endinv.materials.delete.tip");
        addRenderableWidget(Button.builder(Component.translatable("gui.done"),b->onClose()).bounds(left+12+3*bw,y,bw,20).build());
        syncCount();updateButtons();
    }
    private Button button(String label,int x,int y,int w,Runnable action,String tip){Button b=Button.builder(Component.literal(label),v->action.run()).bounds(x,y,w,20).build();b.setTooltip(Tooltip.create(Component.translatable(tip)));return addRenderableWidget(b);}
    /**
     * Before init has created the widgets there is nothing to update. Revert stays usable on a
     * read-only list, since it only reloads.
     */
    private void updateButtons(){ if(save==null)return; boolean e=editable(); save.active=e&&dirty&&!working.isEmpty(); revert.active=supported&&!pending&&dirty;
        delete.active=e&&reply!=null&&reply.found(); delete.setMessage(Component.translatable(confirmDelete?"endinv.materials.delete_confirm":"endinv.materials.delete"));
        setCount.active=e&&selected>=0; remove.active=e&&selected>=0; countBox.active=e&&selected>=0; }
    private void syncCount(){ if(countBox!=null) countBox.setValue(selected>=0&&selected<working.size()?Integer.toString(working.get(selected).count()):""); }
    /**
     * An unknown name steps into the list from an end: next picks index 0 (floorMod of -1+1),
     * previous picks the last name (floorMod of 0-1). The chosen name is loaded at once.
     */
    private void cycle(int d){ if(reply==null||reply.names().isEmpty())return; List<String> n=reply.names(); int i=n.indexOf(nameBox.getValue().trim());
        if(i<0)i=d>0?-1:0; nameBox.setValue(n.get(Math.floorMod(i+d,n.size()))); load(); }
    /**
     * The working list is not cleared here. Because dirty is now false, the coming reply replaces
     * it.
     */
    private void load(){ if(pending)return; name=nameBox==null?name:nameBox.getValue().trim(); dirty=false; selected=-1; scroll=0; send(Optional.empty()); }
    /**
     * If the text box holds a different name than the loaded list, saving is refused with a
     * warning instead of writing the edits under the other name.
     */
    private void saveList(){ if(!editable()||!dirty||working.isEmpty())return; if(nameBox!=null&&!nameBox.getValue().trim().equals(name)){note=Component.translatable("endinv.materials.renamed").getString();noteColor=COLOR_WARN;return;} send(Optional.of(new WorkshopMaterialsRequestPayload.Edit(stored,working))); }
    /**
     * The first press only arms the confirmation. The second sends an edit whose new content is
     * empty, with stored as the old content.
     */
    private void deleteList(){ if(!editable()||reply==null||!reply.found())return; if(!confirmDelete){confirmDelete=true;updateButtons();return;} send(Optional.of(new WorkshopMaterialsRequestPayload.Edit(stored,List.of()))); }
    /**
     * Text that is not a number parses as 0 and so falls into the range error below.
     */
    private void applyCount(){ if(!editable()||selected<0)return; int c; try{c=Integer.parseInt(countBox.getValue());}catch(NumberFormatException e){c=0;}
        if(c<1||c>1000000){note=Component.translatable("endinv.materials.bad_count",1000000).getString();noteColor=COLOR_BAD;return;} setRow(selected,c); }
    private void step(int d){ if(!editable()||selected<0)return; setRow(selected,Mth.clamp(working.get(selected).count()+d,1,1000000)); }
    /**
     * Setting a row to its current count changes nothing and does not mark the list dirty. The row
     * is rebuilt from its item key with the new count.
     */
    private void setRow(int i,int c){ ItemStackLike old=working.get(i); if(old.count()==c)return; working.set(i,ItemStackLike.asKey(old.toKey(),c)); changed(); }
    /**
     * After removal the selection stays on the same index, which now holds the next row, or falls
     * back to the new last row, or to -1 when the list is empty.
     */
    private void removeSelected(){ if(!editable()||selected<0)return; working.remove(selected); selected=Math.min(selected,working.size()-1); changed(); }
    private void addFromInventory(int invIndex){ if(!editable()||minecraft.player==null)return; ItemStack s=minecraft.player.getInventory().getItem(invIndex); if(s.isEmpty())return;
        // A stack whose item key is already listed adds its count to that row, capped at
        // 1,000,000, instead of making a duplicate row.
        ItemKey key=ItemKey.asKey(s); for(int i=0;i<working.size();i++) if(working.get(i).toKey().equals(key)){selected=i;setRow(i,Math.min(1000000,working.get(i).count()+s.getCount()));return;}
        if(working.size()>=WorkshopMaterialsPayload.MAX_ITEMS){note=Component.translatable("endinv.materials.full").getString();noteColor=COLOR_BAD;return;}
        // New rows are appended and scrolled into view. With a 244-high panel the list shows
        // (124-10)/20 = 5 rows, so selecting row 7 sets scroll to at least 3.
        working.add(ItemStackLike.asKey(key,s.getCount())); selected=working.size()-1; int v=Math.max(1,(listBottom-listTop-10)/ROW); scroll=Math.max(scroll,selected-v+1); changed(); }
    private void changed(){dirty=true;confirmDelete=false;note=Component.translatable("endinv.materials.unsaved").getString();noteColor=COLOR_WARN;syncCount();updateButtons();}
    /**
     * Preview rows describe the list as last sent by the server, so they are hidden while local
     * edits are unsaved.
     */
    @Nullable private WorkshopMaterialsPayload.Row preview(ItemKey key){ if(reply==null||dirty)return null; for(var r:reply.rows()) if(r.item().toKey().equals(key))return r; return null; }
    /**
     * Slots 0 to 8 are drawn as a bottom row 58 pixels below invY, and higher slots fill rows from
     * invY up. For example slot 9 sits at invY and slot 27 at invY+36.
     */
    private int invSlotX(int i){return invX+i%9*CELL;} private int invSlotY(int i){return i<9?invY+54+4:invY+(i/9-1)*CELL;} private int invSlotAt(double x,double y){for(int i=0;i<Inventory.INVENTORY_SIZE;i++) if(x>=invSlotX(i)&&x<invSlotX(i)+CELL&&y>=invSlotY(i)&&y<invSlotY(i)+CELL)return i;return -1;}

    @Override public void extractRenderState(@NotNull GuiGraphicsExtractor g,int mx,int my,float dt){
        g.fill(left,top,left+panelW,top+panelH,COLOR_PANEL); g.centeredText(font,title,left+panelW/2,top+6,COLOR_TEXT);
        String status;int statusColor=COLOR_DIM;
        if(!supported){status=Component.translatable("endinv.materials.unsupported").getString();statusColor=COLOR_WARN;}
        else if(reply==null)status=Component.translatable("endinv.manager.loading").getString();
        else if(dirty)status=Component.translatable("endinv.materials.save_to_preview").getString();
        else if(!reply.found())status=Component.translatable(reply.names().isEmpty()?"endinv.materials.no_lists":"endinv.materials.not_found").getString();
        else{long missing=reply.rows().stream().filter(r->r.missing()>0).count();status=(reply.ready()?Component.translatable("endinv.materials.ready"):Component.translatable("endinv.materials.missing_kinds",missing)).getString();statusColor=reply.ready()?COLOR_GOOD:COLOR_WARN;}
        // A found list that cannot be edited gets a read-only prefix ahead of whichever status was
        // chosen above.
        if(reply!=null&&!reply.editable()&&reply.found())status=Component.translatable("endinv.materials.read_only").getString()+" · "+status;
        g.text(font,font.plainSubstrByWidth(status,listW),listX,top+42,statusColor);
        renderList(g,mx,my); renderInventory(g,mx,my);
        g.text(font,font.plainSubstrByWidth(note,listW),listX,top+54,noteColor); super.extractRenderState(g,mx,my,dt);
    }
    private void renderList(GuiGraphicsExtractor g,int mx,int my){
        g.fill(listX-1,listTop-1,listX+listW+1,listBottom+1,0x60000000);
        if(working.isEmpty()){g.text(font,font.plainSubstrByWidth(Component.translatable("endinv.materials.empty").getString(),listW-6),listX+4,listTop+4,COLOR_DIM);return;}
        // The bottom 10 pixels of the list area hold the coverage line, which is why row counts
        // subtract 10.
        if(reply!=null&&reply.found()&&!dirty){String cov=Component.translatable("endinv.materials.checked",reply.sourcesChecked(),reply.trackedVisible()).getString()+(reply.sourcesTruncated()?" "+Component.translatable("endinv.materials.truncated").getString():"");g.text(font,font.plainSubstrByWidth(cov,listW-6),listX+3,listBottom-10,COLOR_DIM);}
        // Scroll is clamped here, at draw time, which also bounds the value that mouseScrolled
        // only limits from below.
        int vis=Math.max(1,(listBottom-listTop-10)/ROW); scroll=Mth.clamp(scroll,0,Math.max(0,working.size()-vis));
        for(int n=scroll;n<working.size()&&n<scroll+vis;n++){ItemStackLike row=working.get(n);int y=listTop+(n-scroll)*ROW;boolean hot=mx>=listX&&mx<listX+listW&&my>=y&&my<y+ROW;if(n==selected)g.fill(listX,y,listX+listW,y+ROW,0x80406080);else if(hot)g.fill(listX,y,listX+listW,y+ROW,0x40FFFFFF);
            // The item name is cut to the width left of the right-aligned amount, so a long name
            // never overlaps the amount.
            ItemStack stack=row.toKey().toStack(1);g.item(stack,listX+2,y+2);WorkshopMaterialsPayload.Row p=preview(row.toKey());int need=row.count();String name=stack.getHoverName().getString();String amount=Component.translatable("endinv.materials.need",need).getString();int aw=font.width(amount);g.text(font,font.plainSubstrByWidth(name,listW-24-aw-6),listX+22,y+2,COLOR_TEXT);g.text(font,amount,listX+listW-aw-3,y+2,COLOR_TEXT);
            // The second line shows a shortfall in red at the right only when the server preview
            // reports one; tracked and nested tracked counts are shown as one sum.
            if(p!=null){String miss=p.missing()>0?Component.translatable("endinv.materials.short",p.missing()).getString():"";int mw=miss.isEmpty()?0:font.width(miss)+6;String detail=Component.translatable("endinv.materials.detail",p.here(),p.elsewhere(),p.tracked()+p.trackedNested()).getString();g.text(font,font.plainSubstrByWidth(detail,listW-24-mw),listX+22,y+11,COLOR_DIM);if(!miss.isEmpty())g.text(font,miss,listX+listW-font.width(miss)-3,y+11,COLOR_BAD);}
            if(hot){var lines=new ArrayList<Component>(AbstractContainerScreen.getTooltipFromItem(Minecraft.getInstance(),stack));lines.add(Component.translatable("endinv.materials.need",row.count()).withColor(COLOR_TEXT));if(p!=null){lines.add(Component.translatable("endinv.materials.tip.here",p.here()).withColor(COLOR_DIM));lines.add(Component.translatable("endinv.materials.tip.elsewhere",p.elsewhere()).withColor(COLOR_DIM));lines.add(Component.translatable("endinv.materials.tip.tracked",p.tracked(),p.trackedNested()).withColor(COLOR_DIM));lines.add(p.missing()>0?Component.translatable("endinv.materials.short",p.missing()).withColor(COLOR_BAD):Component.translatable("endinv.materials.covered").withColor(COLOR_GOOD));}g.setComponentTooltipForNextFrame(font,lines,mx,my);} }
    }
    /**
     * Each slot is drawn as three nested fills: dark outer edge, white highlight, then grey face.
     * The add hint is added to the tooltip only while the list is editable.
     */
    private void renderInventory(GuiGraphicsExtractor g,int mx,int my){g.text(font,font.plainSubstrByWidth(Component.translatable("endinv.materials.add_from").getString(),9*CELL),invX,top+42,COLOR_DIM);if(minecraft.player==null)return;int hot=invSlotAt(mx,my);for(int i=0;i<Inventory.INVENTORY_SIZE;i++){int x=invSlotX(i),y=invSlotY(i);g.fill(x,y,x+CELL,y+CELL,0xFF373737);g.fill(x+1,y+1,x+CELL,y+CELL,0xFFFFFFFF);g.fill(x+1,y+1,x+CELL-1,y+CELL-1,0xFF8B8B8B);ItemStack s=minecraft.player.getInventory().getItem(i);if(!s.isEmpty()){g.item(s,x+1,y+1);g.itemDecorations(font,s,x+1,y+1);}if(i==hot){g.fill(x+1,y+1,x+CELL-1,y+CELL-1,0x40FFFFFF);if(!s.isEmpty()){var lines=new ArrayList<Component>(AbstractContainerScreen.getTooltipFromItem(Minecraft.getInstance(),s));if(editable())lines.add(Component.translatable("endinv.materials.click_add").withColor(COLOR_DIM));g.setComponentTooltipForNextFrame(font,lines,mx,my);}}}}

    /**
     * Clicks in the empty area below the last shown row, the coverage line's strip included, fall
     * through to the default handling.
     */
    @Override public boolean mouseClicked(MouseButtonEvent e,boolean doubleClick){int slot=invSlotAt(e.x(),e.y());if(slot>=0){addFromInventory(slot);return true;}if(e.x()>=listX&&e.x()<listX+listW&&e.y()>=listTop&&e.y()<listBottom){int i=scroll+(int)((e.y()-listTop)/ROW);if(i<working.size()&&i<scroll+Math.max(1,(listBottom-listTop-10)/ROW)){select(i);return true;}}return super.mouseClicked(e,doubleClick);}
    /**
     * One wheel notch moves one row. Scroll up lowers the offset, stopped at 0 here, and the upper
     * limit is applied on the next render.
     */
    @Override public boolean mouseScrolled(double x,double y,double sx,double sy){if(x>=listX&&x<listX+listW&&y>=listTop&&y<listBottom){scroll=Math.max(0,scroll-(int)Math.signum(sy));return true;}return super.mouseScrolled(x,y,sx,sy);}
    // raw key codes: 40 confirm, 22 save (with control), 82/81 move selection up/down, 45 and 46/87 step count, 76 remove row
    @Override public boolean keyPressed(KeyEvent e){boolean typing=getFocused() instanceof EditBox;int k=e.key();if(k==40&&getFocused()==countBox){applyCount();return true;}if(k==40&&getFocused()==nameBox){load();return true;}if(k==22&&WorkshopKitEditorScreen.control(e)){saveList();return true;}
        // Arrow movement starts at row 0 when nothing is selected, then scrolls just enough to
        // keep the selection in view.
        if(!typing&&!working.isEmpty()&&(k==82||k==81)){select(Mth.clamp(selected<0?0:selected+(k==82?-1:1),0,working.size()-1));int v=Math.max(1,(listBottom-listTop-10)/ROW);if(selected<scroll)scroll=selected;else if(selected>=scroll+v)scroll=selected-v+1;return true;}
        // These shortcuts are skipped while an edit box has focus so typed characters reach the
        // box; shift makes a count step 64 instead of 1.
        if(!typing) switch(k){case 45->{step(WorkshopKitEditorScreen.shift(e)?-64:-1);return true;}case 46,87->{step(WorkshopKitEditorScreen.shift(e)?64:1);return true;}case 76->{removeSelected();return true;}default->{}}return super.keyPressed(e);}
    /**
     * Closing returns to the screen that opened this one, and the game is not paused while it is
     * shown.
     */
    @Override public void onClose(){minecraft.gui.setScreen(parent);} @Override public boolean isPauseScreen(){return false;}
}
