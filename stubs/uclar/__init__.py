"""Endpoint modules of the replacement backend; each registers its paths with cekirdek.rota."""
