package com.ralvibex.commander.agent;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Agent;
import com.ralvibex.domain.AgentEntity;
import com.ralvibex.domain.Gateway;
import com.ralvibex.domain.GatewayImpl;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.Zone;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.Lazywired;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds how an agent reaches another zone: through the gateways between zones, fewest gateways
 * first. A route is the "host:port" of each agent on the way, separated by spaces: into a gateway
 * at its end in the zone the route is in, out of it at its other end (at the other end's host
 * name and port when the gateway gives them).
 */
public class RouteManager {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private Settings m_settings;

    /**
     * The gateways' crossings out of each zone, as last loaded.
     */
    @NotNull private volatile Map<UUID, List<Crossing>> m_crossings = Map.of();

    private static final class Crossing {
        @NotNull final UUID m_from;
        @NotNull final UUID m_to;
        @NotNull final String m_in;
        @NotNull final String m_out;

        Crossing(@NotNull UUID from, @NotNull UUID to, @NotNull String in, @NotNull String out) {
            m_from = from;
            m_to = to;
            m_in = in;
            m_out = out;
        }
    }

    /**
     * Reads the enabled gateways whose two ends are set, for the routes asked next.
     */
    public void loadGraph(@NotNull Context<?> context) {
        Map<UUID, List<Crossing>> crossings = new HashMap<>();
        for (Object row : m_dao.criteria(GatewayImpl.class).add(Restrictions.isNull("deleted"))
                .add(Restrictions.eq("disabled", false)).list()) {
            Gateway gateway = (Gateway) row;
            Resource end1 = gateway.getResource1();
            Resource end2 = gateway.getResource2();
            if (end1 != null && end2 != null && end1.getZone() != null && end2.getZone() != null) {
                crossings.computeIfAbsent(end1.getZone().getId(), zone -> new ArrayList<>()).add(new Crossing(
                        end1.getZone().getId(), end2.getZone().getId(), address(end1.getHostName(), end1.getPort()),
                        address(or(gateway.getHostName2(), end2.getHostName()), or(gateway.getPort2(), end2.getPort()))));
                crossings.computeIfAbsent(end2.getZone().getId(), zone -> new ArrayList<>()).add(new Crossing(
                        end2.getZone().getId(), end1.getZone().getId(), address(end2.getHostName(), end2.getPort()),
                        address(or(gateway.getHostName1(), end1.getHostName()), or(gateway.getPort1(), end1.getPort()))));
            }
        }
        m_crossings = crossings;
    }

    /**
     * The route from the agent (an agent entity) into the zone: "" within its own zone.
     *
     * @throws EcException NoRoute when no gateways join the zones
     */
    @NotNull
    public String getRouteAgentToZone(@NotNull Agent agent, @NotNull Zone zone) {
        Zone from = ((AgentEntity) agent).getZone();
        Map<UUID, Crossing> reachedBy = new HashMap<>();
        Deque<UUID> queue = new ArrayDeque<>();
        if (from != null) {
            queue.add(from.getId());
            reachedBy.put(from.getId(), null);
        }
        while (!queue.isEmpty() && !reachedBy.containsKey(zone.getId())) {
            for (Crossing crossing : m_crossings.getOrDefault(queue.poll(), List.of())) {
                if (!reachedBy.containsKey(crossing.m_to)) {
                    reachedBy.put(crossing.m_to, crossing);
                    queue.add(crossing.m_to);
                }
            }
        }
        if (!reachedBy.containsKey(zone.getId())) {
            throw EcException.code(ErrorCodes.NoRoute).message("No gateways lead from zone '%s' to zone '%s'",
                    from == null ? null : from.getName(), zone.getName()).build();
        }
        LinkedList<String> hops = new LinkedList<>();
        for (UUID at = zone.getId(); reachedBy.get(at) != null; ) {
            Crossing crossing = reachedBy.get(at);
            hops.addFirst(crossing.m_out);
            hops.addFirst(crossing.m_in);
            at = crossing.m_from;
        }
        return String.join(" ", hops);
    }

    /**
     * The route from one agent to the other, ending at the other.
     *
     * @throws EcException NoRoute when no gateways join their zones
     */
    @NotNull
    public String getRouteAgentToAgent(@NotNull AgentEntity from, @NotNull AgentEntity to) {
        String route = to.getZone() == null ? "" : getRouteAgentToZone(from, to.getZone());
        String target = address(to.getProxyHostName() != null ? to.getProxyHostName() : to.getHostName(),
                to.getProxyHostName() != null ? to.getProxyPort() : to.getPort());
        return route.isEmpty() ? target : route + " " + target;
    }

    @NotNull
    private String address(@Nullable String hostName, @Nullable Integer port) {
        return hostName + ":" + (port == null || port == 0 ? m_settings.getInteger(EcSettings.defaultAgentPort) : port);
    }

    @Nullable
    private static <T> T or(@Nullable T value, @Nullable T otherwise) {
        return value != null ? value : otherwise;
    }
}
