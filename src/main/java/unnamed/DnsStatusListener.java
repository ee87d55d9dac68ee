package unnamed;

// Receives the result of a DNS lookup
public interface DnsStatusListener {
    void onStatus(String status);
}
