package unnamed;
public class Ipv4Header {
}
