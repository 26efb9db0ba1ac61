/*
 * Shows who is tied to one inventory: the owner, whitelisted names and current viewers, one per
 * row with a status, split into pages that fit the window height. The screen keeps only the
 * inventory id fixed and swaps in newer summaries. It asks the server for a fresh list on a timer,
 * and onList takes in the reply. Rendering, the page buttons and onList all rebuild the name list
 * from the current summary, so they always agree on the page count.
 */
package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.manage.EndInvManager;
import com.solvalio.endinv.manage.EndInvSummary;
import com.solvalio.endinv.network.payloads.toClient.EndInvListPayload;
import com.solvalio.endinv.network.payloads.toServer.ManageEndInvPayload;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class EndInvMembersScreen extends Screen {
    private final Screen parent;
    private final UUID inventory;
    private EndInvSummary summary;
    private int page;
    private int refreshTicks;
    /**
     * Rows per page are what fits between the header and footer at 20 pixels each, never fewer
     * than one; for example, a height of 250 gives (250-150)/20 = 5 rows.
     */
    private int rows() { return Math.max(1, (height - 150) / 20); }
    /**
     * The owner comes first unless blank, then the whitelist, then the viewers; the LinkedHashSet
     * keeps each name's first position, so a whitelisted viewer appears once, in the whitelist
     * part.
     */
    private List<String> names() { LinkedHashSet<String> result = new LinkedHashSet<>(); if (!summary.owner().isEmpty()) result.add(summary.owner()); result.addAll(summary.whitelist()); result.addAll(summary.users()); return new ArrayList<>(result); }
    public EndInvMembersScreen(Screen parent, EndInvSummary summary) { super(Component.translatable("endinv.members.title")); this.parent=parent; this.summary=summary; this.inventory=summary.id(); }
    /**
     * The summary is replaced only when the list holds an entry with this inventory's id;
     * otherwise the old one stays. The page is then clamped because the list may have shrunk: 12
     * names at 5 rows give a last page index of (12-1)/5 = 2.
     */
    public void onList(EndInvListPayload payload) { payload.entries().stream().filter(e->e.id().equals(inventory)).findFirst().ifPresent(e->summary=e); page=Math.min(page,Math.max(0,(names().size()-1)/rows())); }
    /**
     * Next uses the same last-page clamp as onList, so it stops on the final page.
     */
    @Override protected void init() { int x=Math.max(4,(width-350)/2); addRenderableWidget(Button.builder(Component.translatable("endinv.members.previous"),b->page=Math.max(0,page-1)).bounds(x,height-30,95,20).build()); addRenderableWidget(Button.builder(Component.translatable("endinv.members.next"),b->page=Math.min(Math.max(0,(names().size()-1)/rows()),page+1)).bounds(x+100,height-30,95,20).build()); addRenderableWidget(Button.builder(Component.translatable("gui.done"),b->onClose()).bounds(x+200,height-30,95,20).build()); }
    // Ask the server for a fresh inventory list every 40 ticks
    @Override public void tick() { if (++refreshTicks >= 40) { refreshTicks=0; ModInfo.getPacketDistributor().sendToServer(ManageEndInvPayload.of(EndInvManager.Action.LIST)); } }
    /**
     * The status checks owner before whitelist, and the viewing suffix is added to either. The
     * footer's page total rounds up: 12 names at 5 rows gives (12+4)/5 = 3, shown as at least 1
     * when there are no names.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float tick) { int x=Math.max(4,(width-420)/2); graphics.centeredText(font,title,width/2,15,0xFFFFFFFF); line(graphics,tr("endinv.members.summary",summary.access(),summary.whitelist().size()),x,35,0xFFCBD5E1,mouseX,mouseY); line(graphics,tr("endinv.members.intro"),x,50,0xFFCBD5E1,mouseX,mouseY); line(graphics,tr("endinv.members.check_hint"),x,65,0xFFCBD5E1,mouseX,mouseY); List<String> names=names(); for(int i=0;i<rows()&&page*rows()+i<names.size();i++){ String name=names.get(page*rows()+i); String state=tr(name.equals(summary.owner())?"endinv.members.owner":summary.whitelist().contains(name)?"endinv.members.whitelisted":"endinv.members.not_whitelisted"); if(summary.users().contains(name)) state+=tr("endinv.members.viewing_suffix"); line(graphics,name+" \u2014 "+state,x,90+i*20,0xFFFFFFFF,mouseX,mouseY);} line(graphics,tr("endinv.members.page",page+1,Math.max(1,(names.size()+rows()-1)/rows())),x,height-50,0xFFCBD5E1,mouseX,mouseY); super.extractRenderState(graphics,mouseX,mouseY,tick); }
    private static String tr(String key,Object... args){return Component.translatable(key,args).getString();}
    /**
     * Text is cut to the width left of x minus a 4-pixel margin. Hovering anywhere in the line's
     * 10-pixel band shows the full text as a tooltip.
     */
    private void line(GuiGraphicsExtractor graphics,String text,int x,int y,int color,int mouseX,int mouseY){graphics.text(font,font.plainSubstrByWidth(text,width-x-4),x,y,color); if(mouseX>=x&&mouseX<width-4&&mouseY>=y&&mouseY<y+10)graphics.setTooltipForNextFrame(Component.literal(text),mouseX,mouseY);}
    /**
     * Closing returns to the screen that opened this one.
     */
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
