package unnamed;
public class TcpHeader {
}
