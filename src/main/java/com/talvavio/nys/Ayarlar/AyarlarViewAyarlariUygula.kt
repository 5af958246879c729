/*
 * Copies the server's integer flags into the eight Boolean states. It is called from
 * ayarlariSunucudanGetir inside withContext(Dispatchers.Main), so the states change on the main
 * thread.
 */
package com.talvavio.nys.Ayarlar

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// sunucu verisini state değişkenlerine uygular.
internal fun ayarlariUygula(
    data: JSONObject,
    alanDagilimOzeti: MutableState<Boolean>,
    epostaSorumluGorsun: MutableState<Boolean>,
    cepTelefonuEkipGorsun: MutableState<Boolean>,
    devirIstegiAl: MutableState<Boolean>,
    degisimIstegiAl: MutableState<Boolean>,
    vardiyaHatirlatma: MutableState<Boolean>,
    epostaAylikCizelge: MutableState<Boolean>,
    takvimButon: MutableState<Boolean>
) {
    // A missing key defaults to 1, so that option shows as on. Only 1 gives true, and any other
    // number, such as 0 or 2, gives false. optInt also accepts numeric strings such as "1".
    alanDagilimOzeti.value = data.optInt("alan_dagilim_ozeti", 1) == 1
    epostaSorumluGorsun.value = data.optInt("eposta_sorumlu_gorsun", 1) == 1
    cepTelefonuEkipGorsun.value = data.optInt("cep_telefonu_ekip_gorsun", 1) == 1
    devirIstegiAl.value = data.optInt("devir_istegi_al", 1) == 1
    degisimIstegiAl.value = data.optInt("degisim_istegi_al", 1) == 1
    vardiyaHatirlatma.value = data.optInt("vardiya_hatirlatma", 1) == 1
    epostaAylikCizelge.value = data.optInt("eposta_aylik_cizelge", 1) == 1
    takvimButon.value = data.optInt("takvim_buton", 1) == 1
}
