/*
 * A list button for one hub member: bind rewrites its label and stores the entry's ticket, which
 * the press handler reads through ticket() to know which member to open.
 */
package com.example.ae2lightoptimizer.hub.ui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** One row of the hub's member list: the member's name, position and pattern slots; pressing it opens the member. */
final class HubMemberRow extends Button {
    private int ticket;

    HubMemberRow(OnPress onPress) {
        super(0, 0, 0, 0, Component.empty(), onPress);
    }

    /** The opening ticket of the entry bound last. */
    int ticket() {
        return ticket;
    }

    void bind(HubMenu.Entry entry, Component name) {
        ticket = entry.ticket();
        // The label is the name followed by the position, for example "Name (10, 64, -3) 9", and
        // the slot count is appended only when it is above zero.
        var text = Component.empty().append(name).append(" (" + entry.x() + ", " + entry.y() + ", " + entry.z() + ")");
        if (entry.slots() > 0) text.append(" " + entry.slots());
        setMessage(text);
    }
}
