package app.pridevex.vpncore.rj5gxv2ray.service;

import com.belvetec.ang.dto.ProfileItem;

// Stand-in for the OpenVPN engine's service, which is not rebuilt here: it takes the same start and
// stop actions as PrideVexService and runs the same tunnel (VPNTunnelService), without an engine.
public class OpenVPNService extends PrideVexService {
	@Override
	protected void startCore(String guid, ProfileItem profile) {
	}
}
