package np.ua.awis_mobile.mvp.postomat.utils.v3
