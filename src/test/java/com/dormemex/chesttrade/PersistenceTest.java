/*
 * Checks that the registry survives a restart. A chest, a last login and a jail are created, the
 * server stops and writes data.yml, and the registry singleton is cleared by reflection. A fresh
 * start must then load all three back.
 */
package com.dormemex.chesttrade;

import static com.dormemex.chesttrade.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dormemex.chesttrade.data.TradeChestRegistry;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandinBlock;
import standin.StandinPlayer;

/** J14: chests, last logins and jailed players are in data.yml and there again after a restart. */
class PersistenceTest {

    @Test
    void j14_registryComesBackAfterRestart() throws Exception {
        Running.boot(null);
        StandinPlayer keeper = join("Keeper");
        StandinBlock chest = placeTrade(keeper, Material.CHEST, 4, 5, 64, 5);
        join("Jailbird");
        server.dispatch(server.console, "ctadmin jail Jailbird");
        // The exact login time is kept to compare after the restart.
        long login = TradeChestRegistry.getInstance().getLastLogin(keeper.getUniqueId());
        server.stop();
        assertTrue(new File(root, "plugins/ChestTrade/data.yml").isFile());

        // Without clearing, getInstance would hand back the old registry, and the checks would not
        // depend on data.yml.
        restartJvmSingletons();
        Running.start();
        assertTrue(server.log.contains("[ChestTrade] Loaded 1 Trade Chests from registry"));
        TradeChestRegistry registry = TradeChestRegistry.getInstance();
        assertEquals("Keeper", registry.getChestData(chest.getLocation()).ownerName);
        assertEquals(4, registry.getChestData(chest.getLocation()).tier);
        assertEquals(login, registry.getLastLogin(keeper.getUniqueId()));
        assertTrue(registry.isJailed(server.player("Jailbird").getUniqueId()));
    }

    /** A real restart starts a new JVM: the registry singleton is made anew from data.yml. */
    private static void restartJvmSingletons() throws ReflectiveOperationException, IOException {
        Field instance = TradeChestRegistry.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field takes null as its target object.
        instance.set(null, null);
    }
}
