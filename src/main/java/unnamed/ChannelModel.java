package unnamed;

public abstract class ChannelModel {
    public static class Program {
    }
}
