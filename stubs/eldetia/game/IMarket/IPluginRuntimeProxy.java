// Stand-in for the game engine's runtime proxy interface: the engine asks the app for values by key.
package eldetia.game.IMarket;

public interface IPluginRuntimeProxy {
    Object laya_get_value(String key);
}
