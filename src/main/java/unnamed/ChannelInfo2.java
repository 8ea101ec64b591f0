package unnamed;

public class ChannelInfo2 {
}
